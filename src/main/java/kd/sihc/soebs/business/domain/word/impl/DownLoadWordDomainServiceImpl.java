/*
 * Fills Word (.docx) templates with per-bill parameters, stores each filled document as an
 * attachment and returns one result map per bill. downLoadFile first checks each request by
 * reflection. For each valid request it loads the template's variable map and attachment row,
 * renames the parameters to the document's placeholders, and hands them to a CV-specific replacer
 * or to the Apache POI replacement in this class. replace applies the parameters in list order as
 * text (type "1"), picture ("2") or table column list ("3"), and the bytes are uploaded through
 * the attachment file service. Validation, template and replacement failures become result maps
 * with a failure code. During text replacement one WordDownParam copy is shared by every match:
 * style found in the template is written back into it and reused at later matches.
 */
package kd.sihc.soebs.business.domain.word.impl;

import com.google.common.collect.Maps;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.orm.util.ReflectionUtils;
import kd.bos.util.FileNameUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.sihc.soebs.common.WordDownParam;
import kd.sihc.soebs.business.domain.tempmanage.WordFileTemplateDomainService;
import kd.sihc.soebs.business.domain.word.CadreCV15WordReplaceService;
import kd.sihc.soebs.business.domain.word.CadreCV99WordReplaceService;
import kd.sihc.soebs.business.domain.word.DownLoadWordDomainService;
import kd.sihc.soebs.business.domain.word.bo.DownLoadResultBO;
import kd.sihc.soebs.business.domain.word.bo.DownLoadWordBO;
import kd.sihc.soebs.common.enums.BizScenarioEnum;
import kd.sihc.soebs.common.enums.DownLoadResultEnum;

import org.apache.commons.lang3.tuple.Pair;
import org.apache.poi.util.Units;
import org.apache.poi.xwpf.usermodel.ParagraphAlignment;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTDecimalNumber;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblWidth;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTcPr;
import org.springframework.beans.BeanUtils;

/**
 * Holds no per-request state: the only field is the logger, and the collaborating services and the
 * file service are obtained inside each call.
 */
public class DownLoadWordDomainServiceImpl implements DownLoadWordDomainService {
    private static final Log LOG = LogFactory.getLog(DownLoadWordDomainServiceImpl.class);


    /**
     * Delegates to a new WordFileTemplateDomainService on every call and returns its pair
     * unchanged; downLoadFile does not use it and looks templates up by attachTplId instead.
     */
    @Override
    public Pair<Long, List<String>> queryTpl(BizScenarioEnum bizScenario, Object id){
        WordFileTemplateDomainService word = new WordFileTemplateDomainService();
        return word.getWordFileTemplateByBizId(bizScenario,id);
    }

    /**
     * Results come back in two groups: first every request that failed checkParam, in input order,
     * then one map per valid request in processing order. Each map has the keys code, errMsg and
     * data (a DownLoadResultBO). An empty input list yields only the FAIL_EMPTY_LIST entry,
     * because nothing lands in the SUCCESS partition.
     */
    @Override
    public List<Map<String, Object>> downLoadFile(final List<DownLoadWordBO> downLoadWordBOList) {
        // 1:参数非空校验
        List<Map<String, Object>> checkedParamList = checkParam(downLoadWordBOList);
        // 2:参数校验不合法，加入导出结果集，不进行后续操作
        Map<Boolean, List<Map<String, Object>>> checkedParamMap = checkedParamList.stream()
                                        .collect(Collectors.partitioningBy(entry -> entry.get("code").equals(DownLoadResultEnum.SUCCESS.getCode())));
        // The failed partition doubles as the output list, so results for processed bills are
        // appended after the validation failures.
        List<Map<String, Object>> downLoadResultList = checkedParamMap.get(false);
        // 3:参数校验合法，进行后续通用操作：模板ID+参数组合替换+生成附件+返回结果

        // 3.1: 获取所有校验合法的单据id
        List<Long> checkedBillIds = checkedParamMap.get(true).stream().map(obj ->
            (((DownLoadResultBO)obj.get("data")).getBillId())
        ).collect(Collectors.toList());
        // 3.2: 获取所有校验合法的实体的集合
        List<DownLoadWordBO> checkedDownLoadBO = downLoadWordBOList.stream().filter(obj ->
                checkedBillIds.contains(obj.getBillId())
        ).collect(Collectors.toList());
        // 3.3:遍历处理
        for (DownLoadWordBO wordBO : checkedDownLoadBO) {
            // 3.3.1：前端存储:参数名对应的存储；后端变量占位符替换需要的实体;获取模板数据
            Map<String, String> templateVar = queryTemplateVar(wordBO.getAttachTplId());
            // Valid requests were re-selected from the input by billId, so when requests share a
            // billId, all of them are processed if any one of them passed the check.
            if (templateVar != null) {
                // Only parameters whose key is configured in the template's variable map survive,
                // each renamed to its word variable; the caller's list is left unchanged.
                List<WordDownParam> wordDownParams = paramReplace(wordBO.getWordDownParamList(), templateVar);
                // 3.3.2：查询模板附件并替换
                DynamicObject template = queryTemplateAttach(wordBO.getAttachTplId());
                // Stays null for APPOINTMENT_APPROVAL, which then reaches the FAIL_REPLACE branch
                // below without the template file being read.
                ByteArrayOutputStream replaceStream;
                // Any exception in this block becomes a FAIL_REPLACE result for this bill only,
                // and the loop continues with the next bill. This includes a null template row
                // (getString on null) and the unchecked exceptions thrown by picture insertion.
                try {
                    //党干工作简历（99版）
                    if ( wordBO.getBizScenario() == BizScenarioEnum.CADRE_RESUME_99) {
                        // ffileid is the file-service path of the template attachment; the 99 and
                        // 15 CV scenarios use their own replacers rather than the generic replace
                        // method.
                        CadreCV99WordReplaceService cadreCV99WordReplaceService = new CadreCV99WordReplaceService();
                        replaceStream = cadreCV99WordReplaceService.replace(template.getString("ffileid"),wordDownParams);
                    //党干工作简历（15版）
                    } else if ( wordBO.getBizScenario() == BizScenarioEnum.CADRE_RESUME_15) {
                        CadreCV15WordReplaceService cadreCV15WordReplaceService = new CadreCV15WordReplaceService();
                        replaceStream =cadreCV15WordReplaceService.replace(template.getString("ffileid"),wordDownParams);
                    //申报任免审批表
                    } else if (wordBO.getBizScenario() == BizScenarioEnum.APPOINTMENT_APPROVAL) {
                        replaceStream = null;
                    } else {
                        // Every other scenario uses the generic POI replacement defined below.
                        replaceStream = replace(template.getString("ffileid"), wordDownParams);
                    }
                } catch (Exception exception) {
                    // 替换步骤异常，返回异常
                    LOG.error("DownLoadWordDomainServiceImpl.downLoadFile replace error",exception);
                    downLoadResultList.add(packageResult(DownLoadResultEnum.FAIL_REPLACE.getCode(),
                            DownLoadResultEnum.FAIL_REPLACE.getErrMsg(),new DownLoadResultBO(wordBO.getBillId(), wordBO.getBillNumber())));
                    // continue skips the upload, so no attachment is stored for a bill whose
                    // replacement failed.
                    continue;
                }

                // 3.3.3：生成附件
                if (replaceStream != null) {
                    // The bill id and number feed the storage name. The result carries the
                    // returned path, the template's extension and the byte length of the generated
                    // document.
                    String uploadPath = upload(replaceStream, wordBO.getBillId(),
                            wordBO.getBillNumber(), wordBO.getAttachName());
                    downLoadResultList.add(packageResult(DownLoadResultEnum.SUCCESS.getCode(),
                            DownLoadResultEnum.SUCCESS.getErrMsg(), new DownLoadResultBO(
                                    wordBO.getBillId(), wordBO.getBillNumber(), uploadPath,
                                    template.getString("fextname"), replaceStream.toByteArray().length)));
                } else {
                    // 未生成替换后的文件
                    downLoadResultList.add(packageResult(DownLoadResultEnum.FAIL_REPLACE.getCode(),
                            DownLoadResultEnum.FAIL_REPLACE.getErrMsg(),
                            new DownLoadResultBO(wordBO.getBillId(), wordBO.getBillNumber())));
                }
            } else {
                // 模板中变量数据异常，无法查询到
                downLoadResultList.add(packageResult(DownLoadResultEnum.FAIL_TEMPLATE.getCode(),
                        DownLoadResultEnum.FAIL_TEMPLATE.getErrMsg(),
                        new DownLoadResultBO(wordBO.getBillId(), wordBO.getBillNumber())));
            }
        }
        return downLoadResultList;
    }

    /**
     * Produces exactly one result map per request, in input order. A result is SUCCESS only when
     * every field declared directly on the request's runtime class is non-null; inherited fields
     * are not checked and primitive fields can never fail. A reflection error for one request
     * becomes FAIL_CHECKPARAM for that request without stopping the others.
     */
    private List<Map<String, Object>> checkParam(final List<DownLoadWordBO> downLoadWordBOList) {
        List<Map<String, Object>> checkDownLoad = new ArrayList<>(downLoadWordBOList.size());
        // An empty list returns a single FAIL_EMPTY_LIST entry whose data is an empty
        // DownLoadResultBO with no bill to point at.
        if (CollectionUtils.isEmpty(downLoadWordBOList)) {
            return Collections.singletonList(packageResult(DownLoadResultEnum.FAIL_EMPTY_LIST.getCode(),
                    DownLoadResultEnum.FAIL_EMPTY_LIST.getErrMsg(), new DownLoadResultBO()));
        }
        for (DownLoadWordBO downLoadBo : downLoadWordBOList) {
            try {
                Class<?> clazz = downLoadBo.getClass();
                List<String> errMsg = new ArrayList<>(10);
                for (Field field : clazz.getDeclaredFields()) {
                    ReflectionUtils.makeAccessible(field);
                    if (field.get(downLoadBo) == null) {
                        errMsg.add(field.getName());
                    }
                }
                if (!errMsg.isEmpty()) {
                    // Missing field names are joined with "、" ahead of the enum's message; for
                    // example, if fields named x and y are null, the message is "x、y" followed by
                    // FAIL_EMPTY_FIELD's text.
                    String errorString = String.join("、", errMsg) + DownLoadResultEnum.FAIL_EMPTY_FIELD.getErrMsg();
                    checkDownLoad.add(packageResult(DownLoadResultEnum.FAIL_EMPTY_FIELD.getCode(), errorString,
                            new DownLoadResultBO(downLoadBo.getBillId(), downLoadBo.getBillNumber())));
                    continue;
                }
                checkDownLoad.add(packageResult(DownLoadResultEnum.SUCCESS.getCode(),
                        DownLoadResultEnum.SUCCESS.getErrMsg(), new DownLoadResultBO(downLoadBo.getBillId(),
                        downLoadBo.getBillNumber())));
            } catch (Exception exception) {
                LOG.error("DownLoadWordDomainServiceImpl.checkParam error", exception);
                checkDownLoad.add(packageResult(DownLoadResultEnum.FAIL_CHECKPARAM.getCode(),
                        DownLoadResultEnum.FAIL_CHECKPARAM.getErrMsg(),
                        new DownLoadResultBO(downLoadBo.getBillId(), downLoadBo.getBillNumber())));
            }
        }
        return checkDownLoad;
    }

    /**
     * 查询word模板变量
     *
     * @param fileId 模板id
     * @return 查询结果
     */
    private Map<String, String> queryTemplateVar(Long fileId) {
        // Only an enabled template (enable = "1") with this id is found; a missing or disabled one
        // returns null, which downLoadFile reports as FAIL_TEMPLATE.
        QFilter idFilter = new QFilter("id", "=", fileId);
        QFilter enableFilter = new QFilter("enable", "=", "1");
        DynamicObject wordFileTemplate = HRBaseServiceHelper.create("soebs_wordfiletemplate").queryOne(
                "id,varmap_entryentity.templatevar,varmap_entryentity.wordvar",
                new QFilter[]{idFilter, enableFilter});
        if (wordFileTemplate == null) {
            return null;
        }
        // Each entry row maps a template variable (the key the caller sends) to the word variable
        // written in the document. Collectors.toMap throws on a repeated templatevar or a null
        // wordvar, and downLoadFile calls this outside its try. A template with no rows gives an
        // empty map, so every parameter is later filtered out.
        return (Map) wordFileTemplate.getDynamicObjectCollection("varmap_entryentity").stream().collect(Collectors.toMap(
                row -> row.getString("templatevar"), row -> row.getString("wordvar")
        ));
    }

    /**
     * 查询附件资源
     *
     * @param fileId 主附件id
     * @return 查询结果
     */
    private DynamicObject queryTemplateAttach(Long fileId) {
        // Finds the attachment stored against the template bill: bill type soebs_wordfiletemplate
        // with the template id as a string in finterid. fileId must be non-null because toString
        // is called on it; no matching row yields null.
        QFilter[] filters = {new QFilter("fbilltype", "=", "soebs_wordfiletemplate"), new QFilter("finterid", "=", fileId.toString())};
        return new HRBaseServiceHelper("bos_attachment").queryOne("fextname,ffileid", filters);
    }

    /**
     * 参数替换
     *
     * @param wordDownParamList 前端设置在实体的参数名和值
     * @param templateVar       配置的变量替换map
     * @return 参数
     */
    private List<WordDownParam> paramReplace(List<WordDownParam> wordDownParamList, Map<String, String> templateVar) {
        // Filters and renames in one pass. For example, with templateVar {"a" -> "X"}, a parameter
        // keyed "a" becomes a BeanUtils copy keyed "X", while one keyed "b" is dropped. Working on
        // copies keeps the later style write-backs from setFontStyleByRun off the caller's
        // objects.
        return wordDownParamList.stream().filter(item -> templateVar.containsKey(item.getKey())).map(item -> {
            WordDownParam downParam = new WordDownParam();
            BeanUtils.copyProperties(item, downParam);
            downParam.setKey(templateVar.get(item.getKey()));
            return downParam;
        }).collect(Collectors.toList());
    }

    /**
     * 打包返回值
     */
    private Map<String, Object> packageResult(int code, String errMsg, DownLoadResultBO data) {
        // downLoadFile reads the "code" key when partitioning and the "data" key when collecting
        // bill ids, so these key names must stay in step with it.
        Map<String, Object> result = Maps.newHashMapWithExpectedSize(3);
        result.put("code", code);
        result.put("errMsg", errMsg);
        result.put("data", data);
        return result;
    }



    /**
     * 替换
     *  @param path 模板路径
     * @param wordDownParamList 下载参数
     * @return 替换后输出内容
     */
    private ByteArrayOutputStream replace(String path, List<WordDownParam> wordDownParamList) throws Exception {
        // path is the ffileid of the template attachment. Parameters are applied one after another
        // to the same document, so each sees the text left by the earlier ones; a type other than
        // "1", "2" or "3" is ignored.
        InputStream inputStream = FileServiceFactory.getAttachmentFileService().getInputStream(path);
        try (XWPFDocument document = new XWPFDocument(inputStream)) {
            for (WordDownParam wordDownParam : wordDownParamList) {
                String type = wordDownParam.getType();
                if (HRStringUtils.equals(type, "1")) {
                    handWord(document, wordDownParam);
                }
                if (HRStringUtils.equals(type, "2")) {
                    handlePicture(document, wordDownParam);
                }
                if (HRStringUtils.equals(type, "3")) {
                    handleList(document, wordDownParam);
                }
            }
            // 导出到字节数组流
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // The whole document is serialised to memory before try-with-resources closes it; the
            // caller uploads these bytes and reports their length.
            document.write(byteArrayOutputStream);
            return byteArrayOutputStream;
        }
    }

    /**
     * 文件输出流转为UPLOAD附件
     *
     * @param outputStream 文档输出流
     * @param offerId      offerId
     * @param billNumber   业务编号
     * @param fileName     文件名字
     * @return 上传文件保存路径
     */
    private String upload(ByteArrayOutputStream outputStream, Long offerId, String billNumber, String fileName) {
        // A null stream gives an empty path without touching the file service.
        if (outputStream == null) {
            return "";
        }
        String pathParam = getFilePathParam(offerId, fileName, billNumber);
        FileItem fileItem = new FileItem(fileName, pathParam, new ByteArrayInputStream(outputStream.toByteArray()));
        fileItem.setCreateNewFileWhenExists(false);
        FileService fileService = FileServiceFactory.getAttachmentFileService();
        // Returns the path reported by the attachment file service for the stored item;
        // downLoadFile puts it into the success result.
        return fileService.upload(fileItem);
    }

    /**
     * 设置文件名
     *
     * @param offerId    offerId
     * @param fileName   文件名
     * @param billNumber 业务编号
     * @return 全限定名
     */
    private String getFilePathParam(Long offerId, String fileName, String billNumber) {
        // Tenant and account come from the current request context, so this has to run where one
        // is available. The bill number, the bill id (passed as offerId) and the fixed app key
        // "soebs" complete the attachment file name.
        RequestContext requestContext = RequestContext.get();
        return FileNameUtils.getAttachmentFileName(requestContext.getTenantId(), requestContext.getAccountId(),
                "soebs", billNumber, offerId, fileName);
    }

    /**
     * 替换文档列表
     *
     * @param xwpfParagraph 文档段
     * @param wordDownParam 参数
     * @param paragraphText 文档段文本
     */
    private void handleWordList(final XWPFParagraph xwpfParagraph, final WordDownParam wordDownParam, String paragraphText) {
        // Called after the caller has stripped the paragraph's runs, so it rebuilds the paragraph
        // from nothing. A value that is not a Collection adds no runs and leaves the placeholder
        // paragraph empty.
        Object value = wordDownParam.getValue();
        if (!(value instanceof Collection)) {
            return;
        }
        // Every occurrence of the key is removed and the leftover text is emitted once, before the
        // list. For example, "A KEY B" with ["x","y"] becomes the run "A  B", then "x", a break,
        // and "y". Leftover text that is empty or a single space is dropped, and the leftover run
        // gets no setStyle.
        String replace = paragraphText.replace(wordDownParam.getKey(), "");
        if (HRStringUtils.isNotEmpty(replace) && !(" ").equals(replace)) {
            XWPFRun firstRun = xwpfParagraph.createRun();
            firstRun.setText(replace);
        }
        Collection<?> coll = (Collection<?>) value;
        Iterator<?> iterator = coll.iterator();
        int i = -1;
        while (iterator.hasNext()) {
            i++;
            // Elements are cast to String, so a collection holding another type throws
            // ClassCastException here.
            String next = (String) iterator.next();
            XWPFRun run = xwpfParagraph.createRun();
            run.setText(next);
            setStyle(wordDownParam, run);
            // A break follows every element except the last, so n elements produce n-1 breaks.
            if (i < coll.size() - 1) {
                run.addBreak();
            }
        }
    }

    /**
     * Font family and size are applied only when set (non-empty, non-zero). Bold is always
     * applied, so a false value explicitly turns bold off on the new run.
     */
    private void setStyle(WordDownParam wordDownParam, XWPFRun run) {
        if (HRStringUtils.isNotEmpty(wordDownParam.getFontFamily())) {
            run.setFontFamily(wordDownParam.getFontFamily());
        }
        if (wordDownParam.getFontSize() != 0) {
            run.setFontSize(wordDownParam.getFontSize());
        }
        run.setBold(wordDownParam.isBold());
    }

    /**
     * 替换文档文本
     *
     * @param document      文档
     * @param wordDownParam 替换参数
     */
    private void handWord(final XWPFDocument document, final WordDownParam wordDownParam) {
        // Only body paragraphs are scanned here. Tables are handled afterwards by handleTables
        // with the same parameter, which by then may carry style picked up from body paragraphs.
        for (XWPFParagraph paragraph : document.getParagraphs()) {
            String paragraphText = paragraph.getText();
            // paragraphText is captured before the runs are removed, because the replacement text
            // is built from it.
            if (paragraph.getText().contains(wordDownParam.getKey())) {
                List<XWPFRun> runs = paragraph.getRuns();
                if (HRCollUtil.isNotEmpty(runs)) {
                    // The first run's style is copied into the parameter only where the parameter
                    // has none. Because the parameter object is shared, the style of the first
                    // matching paragraph then carries over to all later matches.
                    XWPFRun xwpfRun = runs.get(0);
                    setFontStyleByRun(wordDownParam, xwpfRun);
                }
                // Removing by a rising index while the list shrinks skips every other run, so each
                // pass clears about half of them. The outer while repeats until the paragraph text
                // is empty, and runs carrying no text can remain.
                while (HRStringUtils.isNotEmpty(paragraph.getText())) {
                    for (int i = 0; i < paragraph.getRuns().size(); i++) {
                        paragraph.removeRun(i);
                    }
                }

                if (wordDownParam.getValue() instanceof List) {
                    handleWordList(paragraph, wordDownParam, paragraphText);
                } else {
                    // The paragraph collapses into one new run: every occurrence of the key in the
                    // original text is replaced (a null value gives ""). The original mixed
                    // formatting gives way to the single style from setStyle.
                    XWPFRun run = paragraph.createRun();
                    setStyle(wordDownParam, run);
                    String replace = paragraphText.replace(wordDownParam.getKey(),
                            wordDownParam.getValue() == null ? "" : String.valueOf(wordDownParam.getValue()));
                    run.setText(replace, 0);
                }
            }
        }
        handleTables(document, wordDownParam);
    }

    /**
     * Fills only gaps in the parameter: family when the parameter has none and the run has one,
     * size when it is 0 and the run's is positive, and bold only from false to true. Example: a
     * size-0 parameter with a 12 pt first run becomes 12, while a parameter already at 14 stays
     * 14.
     */
    private void setFontStyleByRun(WordDownParam wordDownParam, XWPFRun xwpfRun) {
        String fontFamily = xwpfRun.getFontFamily();
        int fontSize = xwpfRun.getFontSize();
        boolean bold = xwpfRun.isBold();
        if (HRStringUtils.isEmpty(wordDownParam.getFontFamily()) && HRStringUtils.isNotEmpty(fontFamily)) {
            wordDownParam.setFontFamily(fontFamily);
        }
        if (wordDownParam.getFontSize() == 0 && fontSize > 0) {
            wordDownParam.setFontSize(fontSize);
        }
        if (wordDownParam.isBold() == false && bold == true) {
            wordDownParam.setBold(bold);
        }
    }

    /**
     * 替换文档表格
     *
     * @param document      文档
     * @param wordDownParam 替换参数
     */
    @ExcludeFromJacocoGeneratedReport
    private void handleTables(final XWPFDocument document, final WordDownParam wordDownParam) {
        // Walks the cells of each table from document.getTables and applies the same
        // clear-and-rebuild as handWord to any cell paragraph containing the key. Tables nested
        // inside cells are not reached by these loops.
        List<XWPFTable> tables = document.getTables();
        for (XWPFTable table : tables) {
            List<XWPFTableRow> rows = table.getRows();
            for (XWPFTableRow row : rows) {
                List<XWPFTableCell> cells = row.getTableCells();
                for (XWPFTableCell cell : cells) {
                    List<XWPFParagraph> cellParagraphs = cell.getParagraphs();
                    for (XWPFParagraph paragraph : cellParagraphs) {
                        String paragraphText = paragraph.getText();
                        if (!HRStringUtils.isEmpty(paragraph.getText()) && paragraph.getText().contains(wordDownParam.getKey())) {
                            List<XWPFRun> runs = paragraph.getRuns();
                            if (HRCollUtil.isNotEmpty(runs)) {
                                XWPFRun xwpfRun = runs.get(0);
                                setFontStyleByRun(wordDownParam, xwpfRun);
                            }
                            // 清除所有的run
                            while (HRStringUtils.isNotEmpty(paragraph.getText())) {
                                for (int i = 0; i < paragraph.getRuns().size(); i++) {
                                    paragraph.removeRun(i);
                                }
                            }
                            if (wordDownParam.getValue() instanceof List) {
                                handleWordList(paragraph, wordDownParam, paragraphText);
                            } else {
                                XWPFRun run = paragraph.createRun();
                                setStyle(wordDownParam, run);
                                String replace = paragraphText.replace(wordDownParam.getKey(),
                                        wordDownParam.getValue() == null ? "" : String.valueOf(wordDownParam.getValue()));
                                run.setText(replace, 0);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 替换图片
     *
     * @param document      文档
     * @param wordDownParam 参数
     */
    @ExcludeFromJacocoGeneratedReport
    private void handlePicture(final XWPFDocument document, final WordDownParam wordDownParam) {
        // The value is the file-service path of the image; a null value becomes the string "null".
        String picture = String.valueOf(wordDownParam.getValue());
        // 先替换表格中的图片，再替换正文段落中的图片
        List<XWPFTable> tables = document.getTables();
        for (XWPFTable table : tables) {
            List<XWPFTableRow> rows = table.getRows();
            for (XWPFTableRow row : rows) {
                List<XWPFTableCell> cells = row.getTableCells();
                for (XWPFTableCell cell : cells) {
                    List<XWPFParagraph> cellParagraphs = cell.getParagraphs();
                    handlePictureParagraph(cellParagraphs,wordDownParam,picture,true);
                }
            }
        }
        handlePictureParagraph(document.getParagraphs(),wordDownParam,picture,false);
    }

    @ExcludeFromJacocoGeneratedReport
    private void handlePictureParagraph(List<XWPFParagraph> paragraphList, final WordDownParam wordDownParam,String picture,boolean isTable) {
        for (XWPFParagraph paragraph : paragraphList) {
            for (int i = 0; i < paragraph.getRuns().size(); i++) {
                XWPFRun run = paragraph.getRuns().get(i);
                // A run matches only when its first text segment equals the key exactly, so a key
                // split across runs, or one sharing a run with other text, is not replaced.
                if (HRStringUtils.equals(run.getText(0), wordDownParam.getKey())) {
                    // The run is swapped in place: removing index i and inserting at i keeps the
                    // run count, so the loop index stays valid.
                    paragraph.removeRun(i);
                    XWPFRun xwpfRun = paragraph.insertNewRun(i);
                    //传入图片路径
                    String picturePath = (String)wordDownParam.getValue();
                    try (InputStream pictureInputStream = FileServiceFactory.getAttachmentFileService().getInputStream(picture)) {
                        // Width and height are in points and are converted by Units.toEMU at 12700
                        // EMU per point, so 100 x 140 pt becomes 1,270,000 x 1,778,000 EMU. Table
                        // and body pictures get the same size, and the image is declared PNG
                        // whatever its real format.
                        int width = 100;
                        int height = 140;
                        if(isTable){
                            width = 100;
                            height = 140;
                        }
                        xwpfRun.addPicture(pictureInputStream, XWPFDocument.PICTURE_TYPE_PNG,
                            picturePath , Units.toEMU(width), Units.toEMU(height));
                    } catch (Exception e) {
                        // A failure reading or inserting the image is rethrown unchecked, which
                        // downLoadFile records as FAIL_REPLACE for the bill.
                        throw new RuntimeException(e);
                    }
                }
            }
        }
    }

    @ExcludeFromJacocoGeneratedReport
    private void handleList(final XWPFDocument document, final WordDownParam wordDownParam) {
        // The value must be a List of strings; an empty or null list changes nothing. Each table
        // from document.getTables is searched on its own, so one key can fill a column in several
        // tables.
        List<String> insertRowVals = (List<String>) wordDownParam.getValue();
        if (HRCollUtil.isEmpty(insertRowVals)) {
            return;
        }
        for (XWPFTable table : document.getTables()) {
            int currCellIndex = -1;
            int currRowIndex = -1;
            boolean doInsertRow = false;
            XWPFTableRow lastRow = null;
            search:
            for (int i = 0; i < table.getRows().size(); i++) {
                XWPFTableRow row = table.getRow(i);
                //定位到添加值到哪一行的那一列单元格
                List<XWPFTableCell> tableCells = row.getTableCells();
                for (int cellIndex = 0; cellIndex < tableCells.size(); cellIndex++) {
                    String cellText = tableCells.get(cellIndex).getText();
                    // Only an exact whole-cell match counts, and the labelled break stops the row
                    // scan at the first hit in this table.
                    if (wordDownParam.getKey().equals(cellText)) {
                        currCellIndex = cellIndex;
                        currRowIndex = i;
                        lastRow = row;
                        break;
                    }
                }
                //如果有就结束循环
                if (currCellIndex >= 0 && currCellIndex < tableCells.size()) {
                    XWPFTableCell xwpfTableCell = tableCells.get(currCellIndex);
                    // The first value overwrites the placeholder cell while keeping that cell's
                    // own style.
                    setCellStyleAndVal(xwpfTableCell, String.valueOf(insertRowVals.get(0)), wordDownParam);
                    doInsertRow = true;
                    break search;
                }
            }
            // 循环插入数据行
            if (doInsertRow) {
                List<XWPFTableRow> rows = table.getRows();
                //第一条数据已写入占位行，其余数据从下一行开始
                XWPFTableRow stdRow = rows.get(currRowIndex);
                // The remaining values go down the same column one row at a time. An existing next
                // row is overwritten, and new rows are appended only once the last row is reached.
                // Example: placeholder in row index 1 of a 3-row table with [a,b,c]: a goes into
                // row 1, b overwrites row 2's cell, and c goes into a newly created row.
                for (int index = 1; index < insertRowVals.size(); index++) {
                    XWPFTableRow newRow;
                    if (currRowIndex == rows.size() - 1) {
                        //如果是在表格最后一行创建新行
                        newRow = table.createRow();
                        // New rows copy height and cell layout from the placeholder row, not from
                        // the row just above.
                        copyRowColStyle(lastRow, newRow);
                    } else {
                        //如果是中间行直接取下一行
                        newRow = table.getRow(currRowIndex + 1);
                    }
                    // 复制文本样式
                    XWPFTableCell cell = newRow.getCell(currCellIndex);
                    // Text style for the following rows comes from the placeholder cell, which by
                    // now holds the first value.
                    XWPFTableCell oldCell = stdRow.getCell(currCellIndex);
                    String insertRowVal = insertRowVals.get(index);
                    setCellStyleAndVal(cell, insertRowVal, wordDownParam, oldCell);
                    currRowIndex++;
                }
            }
        }
    }

    /**
     * Clears the target cell and writes one run. Alignment comes from oldCell's first paragraph,
     * and bold, font family and size come from its first run wherever the parameter leaves them
     * unset. If oldCell has no run, the parameter's values are applied as they stand.
     */
    private void setCellStyleAndVal(XWPFTableCell xwpfTableCell, String valueOf, WordDownParam wordDownParam, XWPFTableCell oldCell) {
        //表格原样式
        List<XWPFParagraph> paragraphs = xwpfTableCell.getParagraphs();
        //遍历并移除旧段落
        for (int paragraphIndex = 0; paragraphIndex < paragraphs.size(); paragraphIndex++) {
            // Decrementing after each removal brings the index back to 0, so each pass removes the
            // current first paragraph instead of skipping every other one.
            xwpfTableCell.removeParagraph(paragraphIndex--);
        }
        XWPFParagraph paragraph = xwpfTableCell.addParagraph();
        XWPFRun xwpfRun = paragraph.insertNewRun(0);
        //单元格原来的样式
        //段落
        List<XWPFParagraph> oldParagraphs = oldCell.getParagraphs();
        XWPFRun oldRun = null;
        if (HRCollUtil.isNotEmpty(oldParagraphs)) {
            //保留原表格的样式
            XWPFParagraph oldParagraph = oldParagraphs.get(0);
            paragraph.setAlignment(oldParagraph.getAlignment());
            List<XWPFRun> runs = oldParagraph.getRuns();
            if (HRCollUtil.isNotEmpty(runs)) {
                oldRun = runs.get(0);
            }
        }
        xwpfRun.setText(valueOf, 0);
        // The parameter's bold wins only when it is true; otherwise the old run's bold is kept.
        if (!wordDownParam.isBold() && null != oldRun) {
            xwpfRun.setBold(oldRun.isBold());
        } else {
            xwpfRun.setBold(wordDownParam.isBold());
        }
        if (HRStringUtils.isEmpty(wordDownParam.getFontFamily()) && null != oldRun) {
            xwpfRun.setFontFamily(oldRun.getFontFamily());
        } else {
            xwpfRun.setFontFamily(wordDownParam.getFontFamily());
        }
        if (wordDownParam.getFontSize() == 0 && null != oldRun) {
            xwpfRun.setFontSize(oldRun.getFontSize());
        } else {
            xwpfRun.setFontSize(wordDownParam.getFontSize());
        }
    }

    /**
     * Same clear-and-rebuild, but the style source is the cell itself, read before its paragraphs
     * are removed. A captured size is used only if positive and a family only if non-empty, and
     * the alignment is applied only when it is not null.
     */
    private void setCellStyleAndVal(XWPFTableCell xwpfTableCell, String valueOf, WordDownParam wordDownParam) {
        //表格原样式
        List<XWPFParagraph> paragraphs = xwpfTableCell.getParagraphs();
        ParagraphAlignment alignment = null;
        boolean isBold = false;
        String getFontFamily = null;
        int fontSize = 0;
        if (HRCollUtil.isNotEmpty(paragraphs)) {
            XWPFParagraph selfParagraphs = paragraphs.get(0);
            alignment = selfParagraphs.getAlignment();
            List<XWPFRun> runs = selfParagraphs.getRuns();
            if (HRCollUtil.isNotEmpty(runs)) {
                XWPFRun selfRun = runs.get(0);
                isBold = selfRun.isBold();
                getFontFamily = selfRun.getFontFamily();
                fontSize = selfRun.getFontSize();
            }
        }
        //遍历并移除旧段落
        for (int paragraphIndex = 0; paragraphIndex < paragraphs.size(); paragraphIndex++) {
            xwpfTableCell.removeParagraph(paragraphIndex--);
        }
        XWPFParagraph paragraph = xwpfTableCell.addParagraph();
        XWPFRun xwpfRun = paragraph.insertNewRun(0);
        if (null != alignment) {
            paragraph.setAlignment(alignment);
        }
        if (!wordDownParam.isBold()) {
            xwpfRun.setBold(isBold);
        } else {
            xwpfRun.setBold(wordDownParam.isBold());
        }
        if (HRStringUtils.isEmpty(wordDownParam.getFontFamily()) && HRStringUtils.isNotEmpty(getFontFamily)) {
            xwpfRun.setFontFamily(getFontFamily);
        } else {
            xwpfRun.setFontFamily(wordDownParam.getFontFamily());
        }
        if (wordDownParam.getFontSize() == 0 && fontSize > 0) {
            xwpfRun.setFontSize(fontSize);
        } else {
            xwpfRun.setFontSize(wordDownParam.getFontSize());
        }
        xwpfRun.setText(valueOf, 0);
    }

    /**
     * lastRow is the placeholder row; a null one leaves the new row as created. Errors copying the
     * height rule are logged at info level and ignored, so the rest of the copy still runs.
     */
    private void copyRowColStyle(XWPFTableRow lastRow, XWPFTableRow newRow) {
        if (null == lastRow) {
            return;
        }
        //CT 表示的是xml模型对象
        newRow.setHeight(lastRow.getHeight());//设置高度
        try {
            newRow.setHeightRule(lastRow.getHeightRule());//设置行高规格
        } catch (Exception ex) {
            LOG.info("DownLoadWordDomainServiceImpl.copyRowColStyle setHeightRule has error", ex);
        }
        //获取上一行的所有cell逐个复制到新行的列上
        List<XWPFTableCell> lastTableCells = lastRow.getTableCells();
        //横向合并单元格的起始单元格
        int mergeNum = 0;
        //需要删除的列数量
        int mergeCount = 0;
        // Copies each cell's colour, grid span, width (both the CT width element and the POI width
        // and type) and vertical alignment to the cell at the same index in the new row.
        for (int i = 0; i < lastTableCells.size(); i++) {
            XWPFTableCell lastCell = lastTableCells.get(i);
            XWPFTableCell newCell = newRow.getCell(i);
            //复制背景,通过单元格获得CTTC
            newCell.setColor(lastCell.getColor());
            //单元格属性设置
            CTTcPr oldTcPr = lastCell.getCTTc().getTcPr();
            // 获取合并单元格。获取新单元格。
            CTDecimalNumber oldGridSpan = oldTcPr.getGridSpan();
            //一条数据挨着合并判定
            //获取合并的起始单元格
            if (null != oldGridSpan) {
                //mergeNum代表起始单元格
                mergeNum++;
            } else if (mergeNum > 1) {
                //在至少有两个起始单元格后才能判定合并列结束
                mergeCount++;
                // mergeNum counts consecutive cells that have a gridSpan element, whatever its
                // value. A plain cell after two or more of them closes one merged group and resets
                // the count. Example: spans on cells 0 and 1 and none on 2 and 3 give mergeCount 1
                // at cell 2. After a single spanned cell the count is not reset.
                mergeNum = 0;
            }
            //获取新单元格的属性
            CTTcPr newCtTcPr = newCell.getCTTc().addNewTcPr();
            // 设置对应的列合并
            newCtTcPr.setGridSpan(oldGridSpan);
            // 设置合并列宽度和类型
            CTTblWidth ctTblWidth = newCtTcPr.addNewTcW();
            ctTblWidth.setType(oldTcPr.getTcW().getType());
            ctTblWidth.setW(oldTcPr.getTcW().getW());
            //poi下的单元格类型仍需设置width和widthType
            newCell.setWidth(String.valueOf(lastCell.getWidth()));
            if (lastCell.getVerticalAlignment() != null) {
                newCell.setVerticalAlignment(lastCell.getVerticalAlignment());//复制垂直对齐方式
            }
            if (lastCell.getWidthType() != null) {
                newCell.setWidthType(lastCell.getWidthType());
            }
        }
        //如果还在合并就判定结束
        if (mergeNum > 0) {
            // Example: a span only on cell 1 of [plain, span, plain] leaves mergeNum at 1 here,
            // which gives mergeCount 1.
            mergeCount++;//在结束横向合并后，在外层循环结束要加上最后一个遍历的合并列
        }
        if (mergeCount > 0) {
            //首先获取要生成几个合并列？之前得到的mergeCount就是
            int newSize = newRow.getTableCells().size();
            for (int i = 0; i < mergeCount; i++) {
                // Removes mergeCount cells from the end of the new row, last index first so the
                // computed indices stay valid; for example, 2 groups in a 5-cell row remove cells
                // 4 and then 3.
                newRow.removeCell(newSize - 1 - i);
            }
        }
        LOG.info("mergeCount = {}", mergeCount);

    }
}
