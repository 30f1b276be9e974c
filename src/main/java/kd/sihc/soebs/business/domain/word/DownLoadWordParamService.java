/*
 * Builds the fixed placeholder lists that drive filling of three Word templates: a 99-style cadre
 * resume, a 15-style cadre resume and an approval form. Static String arrays hold the ${...} keys.
 * Three builder methods turn those keys into WordDownParam lists typed "1" for text, "2" for the
 * photo and "3" for table columns, and two cell methods map the same keys to WordDownCellParam
 * entries, each with three integers. getFontSize picks a point size for a filled value from its
 * key and its length or line count, and getRowMax gives a per-page row limit. No method writes to
 * the arrays; each reads only them and its arguments.
 */
package kd.sihc.soebs.business.domain.word;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.sdk.sihc.soebs.common.WordDownParam;
import kd.sihc.soebs.common.entity.word.WordDownCellParam;

/**
 * Every member is static, so there is no instance state. The arrays are neither final nor private,
 * so code in the same package that writes into one changes every later result built from it.
 */
public class DownLoadWordParamService {
    /**
     * 根据word模版生成需要填充文字的字段
     * 方便使用SDK生成word
     */
    static String[] placeholders99 = {
            "${干部单位}",
            "${干部职务}",
            "${干部姓名}",
            "${姓名}",
            "${性别}",
            "${民族}",
            "${曾用名}",
            "${出生日期}",
            "${籍贯}",
            "${学历}",
            "${出生地}",
            "${学位}",
            "${单位职务}",
            "${身份证号码}",
            "${健康状况}",
            "${档次}",
            "${职务工资}",
            "${级别}",
            "${级别工资}",
            "${参加工作情况}",
            "${加入中国共产党情况}",
            "${加入中国共青团情况}",
            "${加入民主党派情况}",
            "${专业技术职务或任职资格情况}",
            "${授予军、警衔情况}",
            "${政治理论或业务培训情况}",
            "${技术专长、发明创造、科研成果、著作译著情况}",
            "${参加社会团体情况}",
            "${宗教信仰情况}",
            "${出国及参加重大国际性活动情况}",
            "${掌握语言及技能情况}",
            "${奖励情况}",
            "${处分情况}",
            "${参加反动组织情况}",
            "${文革犯错情况}",
            "${配偶姓名}",
            "${配偶出生日期}",
            "${配偶民族}",
            "${配偶籍贯}",
            "${配偶参加工作时间}",
            "${配偶政治面貌}",
            "${配偶学历}",
            "${配偶工资}",
            "${配偶专业技术职务}",
            "${配偶工资情况}",
            "${配偶毕业院校及专业}",
            "${配偶工作单位及职务}",
            "${其他需要说明的情况}",

    };
    /**
     * Table keys for the 99 resume. getFontSize has no case for "${院校及系、专业}", "${成员关系}" or
     * "${社会关系}", so values under those keys fall to its default of 14.0.
     */
    static String[] table99 = {"${学习年月}",
            "${院校及系、专业}",
            "${毕业情况}",
            "${学习证明人}",
            "${工作年月}",
            "${工作单位及职务}",
            "${工作证明人}",
            "${当选年月}",
            "${当选会议名称}",
            "${当选身份及职务}",
            "${成员关系}",
            "${成员姓名}",
            "${成员出生日期}",
            "${成员政治面貌}",
            "${成员工作单位及职务}",
            "${社会关系}",
            "${社会姓名}",
            "${社会出生日期}",
            "${社会政治面貌}",
            "${社会工作单位及职务}",

    };
    /**
     * A single photo key. img15 and imgApprovel hold the same string, so all three builders emit
     * an identical "${照片}" key.
     */
    static String[] img99 = {"${照片}"};

    /**
     * Text keys for the 15 resume. Each key here, and each key in table15 and img15, has exactly
     * one matching entry in getWordDown15Cell, so a new key added here needs a matching cell entry
     * to keep the two in step.
     */
    static String[] placeholders15 = {"${干部单位}",
            "${干部职务}",
            "${干部姓名}",
            "${姓名}",
            "${性别}",
            "${民族}",
            "${曾用名}",
            "${出生日期}",
            "${籍贯}",
            "${出生地}",
            "${婚姻状况}",
            "${健康状况}",
            "${全日制教育}",
            "${全日制院校及专业}",
            "${在职教育}",
            "${在职院校及专业}",
            "${公民身份号码}",
            "${工作单位及职务}",
            "${参加工作情况}",
            "${加入中国共产党情况}",
            "${加入中国共青团情况}",
            "${加入民主党派情况}",
            "${专业技术职务或任职资格情况}",
            "${授予衔级情况}",
            "${发明创造、科研成果情况}",
            "${宗教信仰情况}",
            "${因私出国情况}",
            "${掌握语言及技能情况}",
            "${奖励情况}",
            "${处分情况}",
            "${参加反动组织情况}",
            "${配偶姓名}",
            "${配偶出生日期}",
            "${配偶民族}",
            "${配偶籍贯}",
            "${配偶参加工作时间}",
            "${配偶政治面貌}",
            "${配偶学历}",
            "${配偶出生地}",
            "${配偶专业技术职务}",
            "${配偶毕业院校及专业}",
            "${配偶工作单位及职务}",
            "${其他需要说明的情况}",
    };
    /**
     * Column keys for the 15 resume's repeating tables. getFontSize has a case for every one of
     * them except "${社会出生日期}", which gets the default 14.0.
     */
    static String[] table15 = {"${学习年月}",
            "${院校系及专业}",
            "${毕业情况}",
            "${学习证明人}",
            "${工作年月}",
            "${工作单位及职务职级}",
            "${工作证明人}",
            "${当选年月}",
            "${当选会议名称}",
            "${当选身份及职务}",
            "${成员称谓}",
            "${成员姓名}",
            "${成员出生日期}",
            "${成员政治面貌}",
            "${成员工作单位及职务}",
            "${社会称谓}",
            "${社会姓名}",
            "${社会出生日期}",
            "${社会政治面貌}",
            "${社会工作单位及职务}",

    };
    static String[] img15 = {"${照片}"};

    /**
     * Photo key for the approval form, paired with the cell entry (1, 0, 6) in
     * getWordDownApproveCell.
     */
    static String[] imgApprovel = {"${照片}"};
    /**
     * Family-member columns of the approval form. Unlike table15, this list has "${成员年龄}" in place
     * of a birth date, and getFontSize has no case for that key, so it is sized at 14.0.
     */
    static String[] tableApprovel = {
            "${成员称谓}",
            "${成员姓名}",
            "${成员年龄}",
            "${成员政治面貌}",
            "${成员工作单位及职务}"};
    /**
     * Text keys for the approval form; each one has exactly one entry in getWordDownApproveCell.
     */
    static String[] wordApprovel = {"${姓名}",
            "${性别}",
            "${出生年月}",
            "${民族}",
            "${籍贯}",
            "${出生地}",
            "${入党时间}",
            "${参加工作时间}",
            "${健康状况}",
            "${专业技术职务}",
            "${熟悉专业有何专长}",
            "${全日制学历}",
            "${全日制学位}",
            "${全日制院校系}",
            "${全日制专业}",
            "${在职学历}",
            "${在职学位}",
            "${在职院校系}",
            "${在职专业}",
            "${现任职务}",
            "${拟任职务}",
            "${拟免职务}",
            "${奖惩情况}",
            "${简历}",
            "${年度考核结果}",
            "${任免理由}",
            "${呈报单位}",

    };

    /**
     * Builds the full 99 resume list with a value on every entry: a fixed two-line String for
     * text, a fixed path String for the photo, and a separate List<String> for each table column.
     * A consumer reading the value must therefore expect a String for types "1" and "2" and a List
     * for type "3".
     */
    public static List<WordDownParam> getWordDown99CadreResume() {
        // 生成文字内容
        List<WordDownParam> strParam = Arrays.stream(placeholders99).map(item -> {
            WordDownParam downParam = new WordDownParam();
            downParam.setKey(item);
            downParam.setType("1");
            // The value holds one "\n", so it splits into two lines.
            downParam.setValue("ddd\nasd");
            return downParam;
        }).collect(Collectors.toList());

        // 生成照片
        List<WordDownParam> imgParam = Arrays.stream(img99).map(item -> {
            WordDownParam downParam = new WordDownParam();
            downParam.setKey(item);
            downParam.setType("2");

            // Type "2" entries carry the photo's location as a path String rather than image data.
            downParam.setValue("/tenant_devbjhr_dev/1163947567701032960/202310/base/bos_user/images/avatar/Z09280011056-lziN7z7y.png");
            return downParam;
        }).collect(Collectors.toList());

        // 生成表格
        List<WordDownParam> tableParam = Arrays.stream(table99).map(item -> {
            WordDownParam downParam = new WordDownParam();
            downParam.setKey(item);
            downParam.setType("3");
            // A new list is created for each key, so table entries never share one mutable value.
            // Each list gets four items, and the last item spans two lines.
            List<String> list = new ArrayList<>(
            );
            list.add("A");
            list.add("B");
            list.add("C");
            list.add("D\nF");
            downParam.setValue(list);
            return downParam;
        }).collect(Collectors.toList());

        // The result lists all text entries first, then the photo, then the table columns. Nothing
        // removes duplicates, so a key present in two arrays would appear twice.
        List<WordDownParam> params = new ArrayList<>();
        params.addAll(strParam);
        params.addAll(imgParam);
        params.addAll(tableParam);
        return params;
    }

    /**
     * Same shape as getWordDown99CadreResume, but no value is ever set. Each entry carries only
     * key and type, and its value stays at whatever WordDownParam starts with.
     */
    public static List<WordDownParam> getWordDown15CadreResume() {
        // 生成文字内容
        List<WordDownParam> strParam = Arrays.stream(placeholders15).map(item -> {
            WordDownParam downParam = new WordDownParam();
            downParam.setKey(item);
            downParam.setType("1");
            return downParam;
        }).collect(Collectors.toList());

        // 生成照片
        List<WordDownParam> imgParam = Arrays.stream(img15).map(item -> {
            WordDownParam downParam = new WordDownParam();
            downParam.setKey(item);
            downParam.setType("2");
            return downParam;
        }).collect(Collectors.toList());

        // 生成表格
        List<WordDownParam> tableParam = Arrays.stream(table15).map(item -> {
            WordDownParam downParam = new WordDownParam();
            downParam.setKey(item);
            downParam.setType("3");
            return downParam;
        }).collect(Collectors.toList());

        // Combined in text, photo, table order, matching the 99 builder.
        List<WordDownParam> params = new ArrayList<>();
        params.addAll(strParam);
        params.addAll(imgParam);
        params.addAll(tableParam);
        return params;
    }

    /**
     * 获取审批表
     */
    public static List<WordDownParam> getApprovelParam() {
        // 生成文字内容
        List<WordDownParam> strParam = Arrays.stream(wordApprovel).map(item -> {
            // As in getWordDown15CadreResume, entries get key and type only, and values are left
            // unset for all three kinds.
            WordDownParam downParam = new WordDownParam();
            downParam.setKey(item);
            downParam.setType("1");
            return downParam;
        }).collect(Collectors.toList());

        // 生成照片
        List<WordDownParam> imgParam = Arrays.stream(imgApprovel).map(item -> {
            WordDownParam downParam = new WordDownParam();
            downParam.setKey(item);
            downParam.setType("2");
            return downParam;
        }).collect(Collectors.toList());

        // 生成表格
        List<WordDownParam> tableParam = Arrays.stream(tableApprovel).map(item -> {
            WordDownParam downParam = new WordDownParam();
            downParam.setKey(item);
            downParam.setType("3");
            return downParam;
        }).collect(Collectors.toList());

        // Same ordering as the other builders: text, then photo, then the tableApprovel columns.
        List<WordDownParam> params = new ArrayList<>();
        params.addAll(strParam);
        params.addAll(imgParam);
        params.addAll(tableParam);
        return params;
    }
    /**
     * Maps each approval-form key to a WordDownCellParam built from the key and three integers,
     * and every placeholder appears exactly once. The first integer is 1 for the upper block and 2
     * for the lower block. Within the upper block, the second integer climbs from 0 to 11 while
     * the third ranges over 1 to 6.
     */
    public static List<WordDownCellParam> getWordDownApproveCell() {
        // Capacity 10 is only the starting size; the list grows past it as more entries are added.
        List<WordDownCellParam> cellParamList = new ArrayList<>(10);
        cellParamList.add(new WordDownCellParam("${姓名}", 1, 0, 1));
        cellParamList.add(new WordDownCellParam("${性别}", 1, 0, 3));
        cellParamList.add(new WordDownCellParam("${出生年月}", 1, 0, 5));
        // The photo shares first value 1 and second value 0 with the name, sex and birth entries,
        // at third value 6.
        cellParamList.add(new WordDownCellParam("${照片}", 1, 0, 6));
        cellParamList.add(new WordDownCellParam("${民族}", 1, 1, 1));
        cellParamList.add(new WordDownCellParam("${籍贯}", 1, 1, 3));
        cellParamList.add(new WordDownCellParam("${出生地}", 1, 1, 5));
        cellParamList.add(new WordDownCellParam("${入党时间}", 1, 2, 1));
        cellParamList.add(new WordDownCellParam("${参加工作时间}", 1, 2, 3));
        cellParamList.add(new WordDownCellParam("${健康状况}", 1, 2, 5));
        cellParamList.add(new WordDownCellParam("${专业技术职务}", 1, 3, 1));
        cellParamList.add(new WordDownCellParam("${熟悉专业有何专长}", 1, 3, 3));
        //第五行是合并 全日制学历,,全日制院校系
        cellParamList.add(new WordDownCellParam("${全日制学历}", 1, 4, 2));
        cellParamList.add(new WordDownCellParam("${全日制院校系}", 1, 4, 4));
        // Degree and major reuse the third values 2 and 4 of the education entries one step above,
        // with the second value advanced by one.
        cellParamList.add(new WordDownCellParam("${全日制学位}", 1, 5, 2));
        cellParamList.add(new WordDownCellParam("${全日制专业}", 1, 5, 4));
        //第七行是合并 在职学历,,在职院校系
        cellParamList.add(new WordDownCellParam("${在职学历}", 1, 6, 2));
        cellParamList.add(new WordDownCellParam("${在职院校系}", 1, 6, 4));
        cellParamList.add(new WordDownCellParam("${在职学位}", 1, 7, 2));
        cellParamList.add(new WordDownCellParam("${在职专业}", 1, 7, 4));
        // From here on, each entry uses third value 1, and the second value rises by one per field
        // up to "${简历}" at 11.
        cellParamList.add(new WordDownCellParam("${现任职务}", 1, 8, 1));
        cellParamList.add(new WordDownCellParam("${拟任职务}", 1, 9, 1));
        cellParamList.add(new WordDownCellParam("${拟免职务}", 1, 10, 1));
        cellParamList.add(new WordDownCellParam("${简历}", 1, 11, 1));

        // The second group restarts the second value at 0. The family columns share second value 4
        // and spread across third values 1 to 5, while "${呈报单位}" jumps to 11.
        cellParamList.add(new WordDownCellParam("${奖惩情况}", 2, 0, 1));
        cellParamList.add(new WordDownCellParam("${年度考核结果}", 2, 1, 1));
        cellParamList.add(new WordDownCellParam("${任免理由}", 2, 2, 1));
        cellParamList.add(new WordDownCellParam("${成员称谓}", 2, 4, 1));
        cellParamList.add(new WordDownCellParam("${成员姓名}", 2, 4, 2));
        cellParamList.add(new WordDownCellParam("${成员年龄}", 2, 4, 3));
        cellParamList.add(new WordDownCellParam("${成员政治面貌}", 2, 4, 4));
        cellParamList.add(new WordDownCellParam("${成员工作单位及职务}", 2, 4, 5));
        cellParamList.add(new WordDownCellParam("${呈报单位}", 2, 11, 1));


        return cellParamList;
    }

    /**
     * 根据word定制的表格填充单元格
     */
    public static List<WordDownCellParam> getWordDown15Cell() {

        // Every key of placeholders15, table15 and img15 appears exactly once below, grouped by
        // first value from 0 to 9.
        List<WordDownCellParam> cellParamList = new ArrayList<>(10);

        // First value 0 is used only by these three cadre header fields, all at third value 2.
        cellParamList.add(new WordDownCellParam("${干部单位}", 0, 0, 2));
        cellParamList.add(new WordDownCellParam("${干部职务}", 0, 1, 2));
        cellParamList.add(new WordDownCellParam("${干部姓名}", 0, 2, 2));

        //第二行是合并 姓名,,,性别,,,民族,照片
        cellParamList.add(new WordDownCellParam("${姓名}", 1, 0, 1));
        cellParamList.add(new WordDownCellParam("${性别}", 1, 0, 3));
        cellParamList.add(new WordDownCellParam("${民族}", 1, 0, 5));
        cellParamList.add(new WordDownCellParam("${照片}", 1, 0, 6));
        //第三行是合并 曾用名,,,
        cellParamList.add(new WordDownCellParam("${曾用名}", 1, 1, 1));
        cellParamList.add(new WordDownCellParam("${出生日期}", 1, 1, 3));
        //第四行是合并 籍贯,,,出生地,
        cellParamList.add(new WordDownCellParam("${籍贯}", 1, 2, 1));
        cellParamList.add(new WordDownCellParam("${出生地}", 1, 2, 3));
        //第五行是合并 婚姻状况,,,健康状况,
        cellParamList.add(new WordDownCellParam("${婚姻状况}", 1, 3, 1));
        cellParamList.add(new WordDownCellParam("${健康状况}", 1, 3, 3));
        //第六行是合并 全日制教育,,,全日制院校及专业,
        cellParamList.add(new WordDownCellParam("${全日制教育}", 1, 4, 2));
        cellParamList.add(new WordDownCellParam("${全日制院校及专业}", 1, 4, 4));
        //第七行是合并 在职教育,,,在职院校及专业,
        cellParamList.add(new WordDownCellParam("${在职教育}", 1, 5, 2));
        cellParamList.add(new WordDownCellParam("${在职院校及专业}", 1, 5, 4));

        // These single-value fields all use third value 1, and the second value rises by one each
        // up to 11. The next fields restart at 0 under first value 2.
        cellParamList.add(new WordDownCellParam("${公民身份号码}", 1, 6, 1));
        cellParamList.add(new WordDownCellParam("${工作单位及职务}", 1, 7, 1));
        cellParamList.add(new WordDownCellParam("${参加工作情况}", 1, 8, 1));
        cellParamList.add(new WordDownCellParam("${加入中国共产党情况}", 1, 9, 1));
        cellParamList.add(new WordDownCellParam("${加入中国共青团情况}", 1, 10, 1));
        cellParamList.add(new WordDownCellParam("${加入民主党派情况}", 1, 11, 1));
        cellParamList.add(new WordDownCellParam("${专业技术职务或任职资格情况}", 2, 0, 1));
        cellParamList.add(new WordDownCellParam("${授予衔级情况}", 2, 1, 1));
        cellParamList.add(new WordDownCellParam("${发明创造、科研成果情况}", 2, 2, 1));
        cellParamList.add(new WordDownCellParam("${宗教信仰情况}", 2, 3, 1));
        cellParamList.add(new WordDownCellParam("${掌握语言及技能情况}", 2, 4, 1));

        // First value 3 holds four more fields in the same third-value-1 layout.
        cellParamList.add(new WordDownCellParam("${因私出国情况}", 3, 0, 1));
        cellParamList.add(new WordDownCellParam("${奖励情况}", 3, 1, 1));
        cellParamList.add(new WordDownCellParam("${处分情况}", 3, 2, 1));
        cellParamList.add(new WordDownCellParam("${参加反动组织情况}", 3, 3, 1));
        //干部已完毕

        //学习经历
        cellParamList.add(new WordDownCellParam("${学习年月}", 4, 2, 0));
        // The study columns all share second value 2, with third values counting 0 to 3 across the
        // columns. The work, election and social blocks below follow the same pattern under first
        // values 5, 6 and 8.
        cellParamList.add(new WordDownCellParam("${院校系及专业}", 4, 2, 1));
        cellParamList.add(new WordDownCellParam("${毕业情况}", 4, 2, 2));
        cellParamList.add(new WordDownCellParam("${学习证明人}", 4, 2, 3));

        //工作经历
        cellParamList.add(new WordDownCellParam("${工作年月}", 5, 2, 0));
        cellParamList.add(new WordDownCellParam("${工作单位及职务职级}", 5, 2, 1));
        cellParamList.add(new WordDownCellParam("${工作证明人}", 5, 2, 2));

        //当选情况
        cellParamList.add(new WordDownCellParam("${当选年月}", 6, 2, 0));
        cellParamList.add(new WordDownCellParam("${当选会议名称}", 6, 2, 1));
        cellParamList.add(new WordDownCellParam("${当选身份及职务}", 6, 2, 2));

        //配偶情况
        cellParamList.add(new WordDownCellParam("${配偶姓名}", 7, 1, 2));
        cellParamList.add(new WordDownCellParam("${配偶出生日期}", 7, 1, 4));
        cellParamList.add(new WordDownCellParam("${配偶民族}", 7, 1, 6));
        cellParamList.add(new WordDownCellParam("${配偶籍贯}", 7, 2, 2));
        cellParamList.add(new WordDownCellParam("${配偶出生地}", 7, 2, 4));
        cellParamList.add(new WordDownCellParam("${配偶参加工作时间}", 7, 2, 6));
        cellParamList.add(new WordDownCellParam("${配偶政治面貌}", 7, 3, 2));
        cellParamList.add(new WordDownCellParam("${配偶专业技术职务}", 7, 3, 4));
        cellParamList.add(new WordDownCellParam("${配偶学历}", 7, 3, 6));
        cellParamList.add(new WordDownCellParam("${配偶毕业院校及专业}", 7, 4, 2));
        cellParamList.add(new WordDownCellParam("${配偶工作单位及职务}", 7, 5, 2));

        //家庭成员
        cellParamList.add(new WordDownCellParam("${成员称谓}", 7, 7, 1));
        cellParamList.add(new WordDownCellParam("${成员姓名}", 7, 7, 2));
        cellParamList.add(new WordDownCellParam("${成员出生日期}", 7, 7, 3));
        cellParamList.add(new WordDownCellParam("${成员政治面貌}", 7, 7, 4));
        cellParamList.add(new WordDownCellParam("${成员工作单位及职务}", 7, 7, 5));

        //社会关系
        cellParamList.add(new WordDownCellParam("${社会称谓}", 8, 2, 0));
        cellParamList.add(new WordDownCellParam("${社会姓名}", 8, 2, 1));
        cellParamList.add(new WordDownCellParam("${社会出生日期}", 8, 2, 2));
        cellParamList.add(new WordDownCellParam("${社会政治面貌}", 8, 2, 3));
        cellParamList.add(new WordDownCellParam("${社会工作单位及职务}", 8, 2, 4));

        //其他需要说明的情况
        cellParamList.add(new WordDownCellParam("${其他需要说明的情况}", 9, 1, 0));
        return cellParamList;
    }

    /**
     * 根据父容器设置字体大小
     */
    public static double getFontSize(String key, String value) {
        // Starts at 14.0, which is the result for an empty value and for any key with no case
        // below. value must be non-null, because length() and split() are called on it before any
        // check.
        double fontSize = 14.0;
        // valueSize counts UTF-16 chars, including each "\n", so a line break adds one to the
        // length that the length-based thresholds use.
        int valueSize = value.length();
        // valueRows is the line count used by the row-based cases. String.split drops trailing
        // empty strings, so "a\nb\n" counts 2 rows and "a\n\nb" counts 3.
        int valueRows = value.split("\n").length;
        // An empty value returns 14.0 before the key is looked at.
        if (valueSize == 0) {
            return fontSize;
        }
        // Each case walks a ladder of upper bounds from small to large and takes the first that
        // fits, so the size shrinks as the text grows.
        switch (key) {
            case "${干部姓名}":
            case "${干部职务}":
            case "${干部单位}":
                // 15 chars or fewer keep 14.0; anything longer uses 12.0, and there is no smaller
                // tier.
                if (valueSize <= 15) {
                    fontSize = 14.0;
                } else {
                    fontSize = 12.0;
                }
                break;
            // The name and former-name ladder has five tiers. For example, 13 chars pass 12, fit
            // 14, and give 12.0; 22 chars pass 21, fit 24, and give 10.5.
            case "${姓名}":
            case "${曾用名}":
                if (valueSize <= 12) {
                    fontSize = 14.0;
                } else if (valueSize <= 14) {
                    fontSize = 12.0;
                } else if (valueSize <= 21) {
                    fontSize = 11.0;
                } else if (valueSize <= 24) {
                    fontSize = 10.5;
                } else {
                    fontSize = 9.0;
                }
                break;
            case "${性别}":
                if (valueSize <= 6) {
                    fontSize = 14.0;
                } else if (valueSize <= 8) {
                    fontSize = 11.0;
                } else if (valueSize <= 16) {
                    fontSize = 10.5;
                } else {
                    fontSize = 9.0;
                }
                break;
            case "${民族}":
                if (valueSize <= 8) {
                    fontSize = 14.0;
                } else if (valueSize <= 10) {
                    fontSize = 11.0;
                } else if (valueSize <= 12) {
                    fontSize = 10.5;
                } else {
                    fontSize = 9.0;
                }
                break;
            case "${籍贯}":
            case "${婚姻状况}":
            case "${成员称谓}":
                if (valueSize <= 12) {
                    fontSize = 14.0;
                } else if (valueSize <= 14) {
                    fontSize = 12.0;
                } else if (valueSize <= 16) {
                    fontSize = 10.5;
                } else {
                    fontSize = 9.0;
                }
                break;

            // Year-month columns always get 12.0, whatever their length.
            case "${学习年月}":
            case "${工作年月}":
            case "${当选年月}":
                fontSize = 12.0;
                break;
            // Example: a 42-char value passes 17 and 40, fits 44, and gets 11.0.
            case "${院校系及专业}":
                if (valueSize <= 17) {
                    fontSize = 14.0;
                } else if (valueSize <= 40) {
                    fontSize = 12.0;
                } else if (valueSize <= 44) {
                    fontSize = 11.0;
                } else if (valueSize <= 46) {
                    fontSize = 10.5;
                } else if (valueSize <= 48) {
                    fontSize = 10.0;
                } else {
                    fontSize = 9.0;
                }
                break;
            case "${毕业情况}":
                if (valueSize <= 4) {
                    fontSize = 14.0;
                } else if (valueSize <= 10) {
                    fontSize = 12.0;
                } else if (valueSize <= 12) {
                    fontSize = 10.5;
                } else {
                    fontSize = 9.0;
                }
                break;
            case "${学习证明人}":
            case "${工作证明人}":
                if (valueSize <= 5) {
                    fontSize = 14.0;
                } else if (valueSize <= 10) {
                    fontSize = 12.0;
                } else if (valueSize <= 12) {
                    fontSize = 11.0;
                } else if (valueSize <= 14) {
                    fontSize = 10;
                } else {
                    fontSize = 9.0;
                }
                break;
            case "${工作单位及职务职级}":
                if (valueSize <= 38) {
                    fontSize = 14.0;
                } else if (valueSize <= 44) {
                    fontSize = 12.0;
                } else if (valueSize <= 50) {
                    fontSize = 11.0;
                } else if (valueSize <= 52) {
                    fontSize = 10.5;
                } else if (valueSize <= 54) {
                    fontSize = 10;
                } else {
                    fontSize = 9.0;
                }
                break;
            case "${当选会议名称}":
                if (valueSize <= 32) {
                    fontSize = 14.0;
                } else if (valueSize <= 38) {
                    fontSize = 12.0;
                } else if (valueSize <= 42) {
                    fontSize = 11.0;
                } else if (valueSize <= 44) {
                    fontSize = 10.5;
                } else if (valueSize <= 46) {
                    fontSize = 10;
                } else {
                    fontSize = 9.0;
                }
                break;
            case "${当选身份及职务}":
                if (valueSize <= 16) {
                    fontSize = 14.0;
                } else if (valueSize <= 18) {
                    fontSize = 12.0;
                } else if (valueSize <= 20) {
                    fontSize = 11.0;
                } else if (valueSize <= 22) {
                    fontSize = 10.0;
                } else {
                    fontSize = 9.0;
                }
                break;
            // Both institution fields share one ladder. A 60-char value exceeds 56, fits 75, and
            // gets 10.5.
            case "${全日制院校及专业}":
            case "${在职院校及专业}":
                if (valueSize <= 33) {
                    fontSize = 14.0;
                } else if (valueSize <= 52) {
                    fontSize = 12.0;
                } else if (valueSize <= 56) {
                    fontSize = 11.0;
                } else if (valueSize <= 75) {
                    fontSize = 10.5;
                } else if (valueSize <= 80) {
                    fontSize = 10.0;
                } else {
                    fontSize = 9.0;
                }
                break;
            // For this key, values of up to 50 chars still get 14.0; 65 chars pass 64, fit 66, and
            // get 10.5.
            case "${工作单位及职务}":
                if (valueSize <= 50) {
                    fontSize = 14.0;
                } else if (valueSize <= 58) {
                    fontSize = 12.0;
                } else if (valueSize <= 64) {
                    fontSize = 11.0;
                } else if (valueSize <= 66) {
                    fontSize = 10.5;
                } else if (valueSize <= 70) {
                    fontSize = 10.0;
                } else {
                    fontSize = 9.0;
                }
                break;
            case "${配偶姓名}":
            case "${成员姓名}":
                if (valueSize <= 8) {
                    fontSize = 14.0;
                } else if (valueSize <= 10) {
                    fontSize = 11.0;
                } else {
                    fontSize = 9.0;

                }
                break;
            // Birth dates in the family table are fixed at 12.0.
            case "${成员出生日期}":
                fontSize = 12.0;
                break;
            case "${成员政治面貌}":
                if (valueSize <= 10) {
                    fontSize = 14.0;
                } else if (valueSize <= 12) {
                    fontSize = 12.0;
                } else if (valueSize <= 14) {
                    fontSize = 11.0;
                } else {
                    fontSize = 9.0;

                }
                break;
            case "${成员工作单位及职务}":
                if (valueSize <= 11) {
                    fontSize = 14;
                } else if (valueSize <= 26) {
                    fontSize = 12.0;
                } else if (valueSize <= 28) {
                    fontSize = 11.0;
                } else if (valueSize <= 30) {
                    fontSize = 10.5;
                } else if (valueSize <= 32) {
                    fontSize = 10.0;
                } else {
                    fontSize = 9.0;
                }
                break;
            case "${社会称谓}":
            case "${社会姓名}":
                if (valueSize <= 4) {
                    fontSize = 14.0;
                } else if (valueSize <= 10) {
                    fontSize = 12.0;
                } else if (valueSize <= 12) {
                    fontSize = 10.0;
                } else {
                    fontSize = 9.0;
                }
                break;
            case "${配偶民族}":
                if (valueSize <= 6) {
                    fontSize = 14.0;
                } else if (valueSize <= 14) {
                    fontSize = 12.0;
                } else if (valueSize <= 16) {
                    fontSize = 11.0;
                } else {
                    fontSize = 9.0;
                }
                break;
            case "${配偶籍贯}":
            case "${配偶政治面貌}":
                if (valueSize <= 8) {
                    fontSize = 14.0;
                } else if (valueSize <= 10) {
                    fontSize = 11.0;
                } else if (valueSize <= 15) {
                    fontSize = 10.0;
                } else {
                    fontSize = 9;
                }
                break;
            case "${配偶出生地}":
            case "${配偶专业技术职务}":
                if (valueSize <= 10) {
                    fontSize = 14.0;
                } else if (valueSize <= 12) {
                    fontSize = 12.0;
                } else if (valueSize <= 14) {
                    fontSize = 11.0;
                } else if (valueSize <= 21) {
                    fontSize = 10.0;
                } else {
                    fontSize = 9.0;
                }
                break;
            case "${出生地}":
            case "${健康状况}":
                if (valueSize <= 14) {
                    fontSize = 14.0;
                } else if (valueSize <= 18) {
                    fontSize = 12.0;
                } else if (valueSize <= 27) {
                    fontSize = 11.0;
                } else if (valueSize <= 30) {
                    fontSize = 10.5;
                } else {
                    fontSize = 9.0;
                }
                break;
            case "${配偶学历}":
                if (valueSize <= 12) {
                    fontSize = 14.0;
                } else if (valueSize <= 14) {
                    fontSize = 12.0;
                } else if (valueSize <= 16) {
                    fontSize = 11.0;
                } else if (valueSize <= 24) {
                    fontSize = 10.0;
                } else {
                    fontSize = 9.0;
                }
                break;
            // Spouse work and school share a ladder whose 10.0 tier reaches 108 chars, so only
            // values of 109 chars or more fall to 9.0.
            case "${配偶工作单位及职务}":
            case "${配偶毕业院校及专业}":
                if (valueSize <= 52) {
                    fontSize = 14.0;
                } else if (valueSize <= 60) {
                    fontSize = 12.0;
                } else if (valueSize <= 66) {
                    fontSize = 11.0;
                } else if (valueSize <= 70) {
                    fontSize = 10.5;
                } else if (valueSize <= 108) {
                    fontSize = 10.0;
                } else {
                    fontSize = 9.0;
                }
                break;
            // Up to 640 chars stay at 14.0 and up to 912 drop to 12.0. Anything longer stops at
            // 11.0 rather than 9.0.
            case "${其他需要说明的情况}":
                if (valueSize <= 640) {
                    fontSize = 14.0;
                } else if (valueSize <= 912) {
                    fontSize = 12.0;
                } else {
                    fontSize = 11.0;
                }
                break;
            case "${加入中国共产党情况}":
                if (valueSize <= 69) {
                    fontSize = 14.0;
                } else if (valueSize <= 81) {
                    fontSize = 12.0;
                } else if (valueSize <= 116) {
                    fontSize = 11.0;
                } else if (valueSize <= 120) {
                    fontSize = 10.5;
                } else if (valueSize <= 128) {
                    fontSize = 10.0;
                } else {
                    fontSize = 9.0;
                }
                break;
            // Same bounds as the Party case above, but with no tier below 10.5. A 130-char value
            // therefore gets 10.5 here and 9.0 there.
            case "${加入中国共青团情况}":
                if (valueSize <= 69) {
                    fontSize = 14.0;
                } else if (valueSize <= 81) {
                    fontSize = 12.0;
                } else if (valueSize <= 116) {
                    fontSize = 11.0;
                } else {
                    fontSize = 10.5;
                }
                break;
            // Values longer than 87 chars stay at 10.5, the smallest size for this key.
            case "${参加工作情况}":
                if (valueSize <= 69) {
                    fontSize = 14.0;
                } else if (valueSize <= 81) {
                    fontSize = 12.0;
                } else if (valueSize <= 87) {
                    fontSize = 11.0;
                } else {
                    fontSize = 10.5;
                }
                break;
            // From here through "${参加反动组织情况}", the ladders compare valueRows, not valueSize, so
            // only the number of lines matters. A single 500-char line still gets 14.0.
            case "${加入民主党派情况}":
                if (valueRows <= 3) {
                    fontSize = 14.0;
                } else if (valueRows <= 4) {
                    fontSize = 12.0;
                } else {
                    fontSize = 9.0;
                }
                break;
            case "${专业技术职务或任职资格情况}":
                if (valueRows <= 8) {
                    fontSize = 14.0;
                } else if (valueRows <= 9) {
                    fontSize = 12.0;
                } else if (valueRows <= 10) {
                    fontSize = 11.0;
                } else if (valueRows <= 11) {
                    fontSize = 10.5;
                } else {
                    fontSize = 9.0;
                }
                break;
            // Example: 9 lines pass 7 and 8 and give 10.5; this ladder has no 11.0 tier.
            case "${授予衔级情况}":
                if (valueRows <= 7) {
                    fontSize = 14.0;
                } else if (valueRows <= 8) {
                    fontSize = 12.0;
                } else if (valueRows <= 9) {
                    fontSize = 10.5;
                } else {
                    fontSize = 9.0;
                }
                break;
            case "${发明创造、科研成果情况}":
            case "${因私出国情况}":
            case "${掌握语言及技能情况}":
                if (valueRows <= 8) {
                    fontSize = 14.0;
                } else if (valueRows <= 9) {
                    fontSize = 12.0;
                } else if (valueRows <= 10) {
                    fontSize = 11.0;
                } else if (valueRows <= 11) {
                    fontSize = 10.0;
                } else {
                    fontSize = 9.0;
                }
                break;
            case "${宗教信仰情况}":
                if (valueRows <= 5) {
                    fontSize = 14.0;
                } else if (valueRows <= 6) {
                    fontSize = 12.0;
                } else if (valueRows <= 7) {
                    fontSize = 11.0;
                } else {
                    fontSize = 9.0;
                }
                break;

            // Example: 15 lines exceed 14, fit 16, and give 12.0; 20 lines give 9.0.
            case "${奖励情况}":
                if (valueRows <= 14) {
                    fontSize = 14.0;
                } else if (valueRows <= 16) {
                    fontSize = 12.0;
                } else if (valueRows <= 17) {
                    fontSize = 11.0;
                } else if (valueRows <= 18) {
                    fontSize = 10.5;
                } else if (valueRows <= 19) {
                    fontSize = 10.0;
                } else {
                    fontSize = 9.0;
                }
                break;
            case "${处分情况}":
                if (valueRows <= 7) {
                    fontSize = 14.0;
                } else if (valueRows <= 8) {
                    fontSize = 12.0;
                } else if (valueRows <= 9) {
                    fontSize = 11.0;
                } else if (valueRows <= 10) {
                    fontSize = 10.0;
                } else {
                    fontSize = 9.0;
                }
                break;
            case "${参加反动组织情况}":
                if (valueRows <= 7) {
                    fontSize = 14.0;
                } else if (valueRows <= 8) {
                    fontSize = 12.0;
                } else if (valueRows <= 9) {
                    fontSize = 11.0;
                } else if (valueRows <= 10) {
                    fontSize = 10.5;
                } else {
                    fontSize = 9.0;
                }
                break;
            // The social-relation columns go back to character length.
            case "${社会政治面貌}":
                if (valueSize <= 4) {
                    fontSize = 14.0;
                } else if (valueSize <= 10) {
                    fontSize = 12.0;
                } else if (valueSize <= 12) {
                    fontSize = 11.0;
                } else {
                    fontSize = 9.0;
                }
                break;
            // Example: 35 chars pass 34, fit 36, and give 10.5.
            case "${社会工作单位及职务}":
                if (valueSize <= 13) {
                    fontSize = 14.0;
                } else if (valueSize <= 30) {
                    fontSize = 12.0;
                } else if (valueSize <= 34) {
                    fontSize = 11.0;
                } else if (valueSize <= 36) {
                    fontSize = 10.5;
                } else if (valueSize <= 38) {
                    fontSize = 10.0;
                } else {
                    fontSize = 9.0;
                }
                break;
            // Keys with no case, such as "${出生日期}" and "${照片}", get 14.0.
            default:
                fontSize = 14.0;
                break;
        }
        return fontSize;
    }

    /**
     * 根据当前页获取最大行数
     */
    public static int getRowMax(int page) {
        // Pages not listed, such as 1 and 3, fall out of the switch with 0. For example, page 6
        // gives 16 and page 8 gives 17.
        int rowMax = 0;
        switch (page) {
            case 2:
                rowMax = 10;
                break;
            case 4:
            case 6:
                rowMax = 16;
                break;
            case 5:
            case 8:
                rowMax = 17;
                break;
            case 7:
                rowMax = 11;
                break;
        }
        return rowMax;
    }
}
