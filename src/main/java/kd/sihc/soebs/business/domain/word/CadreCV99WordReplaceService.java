/*
 * Fills a fixed-layout Word template with values keyed by placeholder text and returns the filled
 * document as bytes. replace loads the template and hands each of its first ten tables, by
 * position, to a handler that knows that table's rows and cells. Single-value cells always follow
 * the same order: getCellTextVal finds the parameter whose key equals the cell's current text,
 * setCellText overwrites that text, and a style method picks a font size from the value's length
 * or line count. Repeating rows instead take a List value from the placeholders in the first data
 * row and spread it down fixed rows through handleTableValue.
 */
package kd.sihc.soebs.business.domain.word;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.sihc.soebs.common.WordDownParam;

import org.apache.poi.util.Units;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;

/**
 * The class has no fields; each call works only on the document it opens and the parameter list it
 * is given, and the list itself is only read.
 */
public class CadreCV99WordReplaceService {

    /**
     * Reads the template at path from the attachment file service, runs the ten table handlers in
     * order and returns a stream holding the written document bytes. A load failure, or a template
     * with fewer than ten tables or fewer rows and cells than a handler indexes, propagates as an
     * exception and no stream is returned. When a key appears twice, getCellTextVal and
     * getTableValue take the first matching entry whose value is non-null.
     */
    public ByteArrayOutputStream replace(String path, List<WordDownParam> wordDownParamList) throws Exception {
        // XWPFDocument parses the whole template while being constructed, so every later edit
        // works on the in-memory model rather than on the stored file.
        InputStream inputStream = FileServiceFactory.getAttachmentFileService().getInputStream(path);
        // Try-with-resources closes the document even when a handler throws, after the bytes have
        // been written on the success path.
        try (XWPFDocument document = new XWPFDocument(inputStream)) {
            List<XWPFTable> tables = document.getTables();
            // Tables are picked purely by their position in document order, so inserting, removing
            // or reordering a table in the template hands every later handler the wrong layout.
            // getTables() returns the body-level tables, so a table nested inside a cell does not
            // shift these indexes.
            handleTableZero(tables.get(0), wordDownParamList);
            handleTableOne(tables.get(1), wordDownParamList);
            handleTableTwo(tables.get(2), wordDownParamList);
            handleTableThree(tables.get(3), wordDownParamList);
            handleTableFour(tables.get(4), wordDownParamList);
            handleTableFive(tables.get(5), wordDownParamList);
            handleTableSix(tables.get(6), wordDownParamList);
            handleTableSeven(tables.get(7), wordDownParamList);
            handleTableEight(tables.get(8), wordDownParamList);
            handleTableNine(tables.get(9), wordDownParamList);

            // The output is produced only after all ten handlers have run, and it has to be
            // written inside the try block, before the document is closed.
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // write serializes the edited model, including any pictures added by setPicture, into
            // the in-memory stream that is returned.
            document.write(byteArrayOutputStream);

            return byteArrayOutputStream;
        }
    }

    /**
     * Fills cell 0 of rows 0, 1 and 2 by replacing each cell's text with the value whose key
     * equals that text, with no font sizing. A cell whose text matches no key, or only keys with
     * null values, is emptied because the lookup falls back to "". The lookup is the same one
     * getCellTextVal performs, written out for each row.
     */
    private void handleTableZero(XWPFTable xwpfTable, List<WordDownParam> wordDownParamList) {
        List<XWPFTableRow> xwpfTableRows = xwpfTable.getRows();

        XWPFTableRow xwpfTableRowZero = xwpfTableRows.get(0);
        XWPFTableCell xwpfTableCellZero = xwpfTableRowZero.getCell(0);
        // The filter reads the cell's text while the stream runs, which is before setCellText is
        // entered, so the match is made against the placeholder and not the replacement.
        setCellText(xwpfTableCellZero, wordDownParamList.stream()
                .filter(param -> HRStringUtils.equals(param.getKey(), xwpfTableCellZero.getText()))
                .filter(param -> Objects.nonNull(param.getValue()))
                .map(param -> String.valueOf(param.getValue())).findFirst().orElse(""));

        // Row 1 repeats the row 0 steps; the earlier overwrite does not affect it because each
        // cell is looked up by its own text.
        XWPFTableRow xwpfTableRowOne = xwpfTableRows.get(1);
        XWPFTableCell xwpfTableCellOne = xwpfTableRowOne.getCell(0);
        setCellText(xwpfTableCellOne, wordDownParamList.stream()
                .filter(param -> HRStringUtils.equals(param.getKey(), xwpfTableCellOne.getText()))
                .filter(param -> Objects.nonNull(param.getValue()))
                .map(param -> String.valueOf(param.getValue())).findFirst().orElse(""));

        XWPFTableRow xwpfTableRowTwo = xwpfTableRows.get(2);
        XWPFTableCell xwpfTableCellTwo = xwpfTableRowTwo.getCell(0);
        setCellText(xwpfTableCellTwo, wordDownParamList.stream()
                .filter(param -> HRStringUtils.equals(param.getKey(), xwpfTableCellTwo.getText()))
                .filter(param -> Objects.nonNull(param.getValue()))
                .map(param -> String.valueOf(param.getValue())).findFirst().orElse(""));
    }

    private void replaceParagraphs(List<WordDownParam> wordDownParamList, XWPFParagraph paragraph) {
        wordDownParamList.stream().filter(wordDownParam -> HRStringUtils.equals(paragraph.getText(), wordDownParam.getKey())
                || paragraph.getText().contains(wordDownParam.getKey())).forEach(wordDownParam -> {
            List<XWPFRun> replaceRuns = new ArrayList<>(paragraph.getRuns().size());
            boolean start = false;
            boolean end = false;
            for (XWPFRun run : paragraph.getRuns()) {
                if (run.getText(run.getTextPosition()).contains("$")) {
                    start = true;
                }
                if (run.getText(run.getTextPosition()).contains("}")) {
                    end = true;
                }
                if(!start && !end){
                    continue;
                }
                replaceRuns.add(run);
                if (end) {
                    end = false;
                    start = false;
                }
            }
            for (XWPFRun replaceRun : replaceRuns) {
                replaceRun.setText("    ", 0);
            }
            if (CollectionUtils.isNotEmpty(replaceRuns)) {
                replaceRuns.get(0).setText(wordDownParam.getValue() == null ? "    " : String.valueOf(wordDownParam.getValue()), replaceRuns.get(0).getTextPosition());
            }
        });
    }

    /**
     * Scans every run in every paragraph of every cell of row 0 and replaces a run whose text
     * equals a key exactly, so a placeholder that Word has split across several runs is not
     * matched. The first entry with that key is used even if its value is null. The matched run
     * keeps its place in the paragraph while its text, and for plain values its size, change.
     */
    private void handleTableNine(XWPFTable xwpfTable, List<WordDownParam> wordDownParamList) {
        List<XWPFTableRow> xwpfTableRows = xwpfTable.getRows();
        XWPFTableRow xwpfTableRow = xwpfTableRows.get(0);

        List<XWPFTableCell> xwpfTableCells = xwpfTableRow.getTableCells();

        for (XWPFTableCell xwpfTableCell : xwpfTableCells) {
            List<XWPFParagraph> xwpfParagraphs = xwpfTableCell.getParagraphs();
            for (XWPFParagraph paragraph : xwpfParagraphs) {
                List<XWPFRun> runs = paragraph.getRuns();
                for (XWPFRun run : runs) {
                    wordDownParamList.stream()
                            .filter(param -> HRStringUtils.equals(run.getText(run.getTextPosition()), param.getKey()))
                            .findFirst()
                            .ifPresent(param -> {
                                Object value = param.getValue();
                                // A null value blanks the run's first text element; the run stays
                                // in place, empty, and its size is left as the template set it.
                                if (Objects.isNull(value)) {
                                    run.setText("", 0);
                                } else if (value instanceof List) {
                                    for (int i = 0; i < ((List<?>) value).size(); i++) {
                                        run.setText(String.valueOf(((List<?>) value).get(i)), i);
                                        if (i < ((List<?>) value).size() - 1) {
                                            run.addBreak();
                                        }
                                    }
                                } else {
                                    // Any other value is flattened with String.valueOf; the first
                                    // text slot is cleared first so the placeholder does not stay
                                    // beside the new lines.
                                    run.setText("", 0);
                                    String val = String.valueOf(param.getValue());
                                    // Up to 744 characters keep 14-point type and longer text
                                    // drops to 12, so a 744-character value stays at 14 and a
                                    // 745-character one shrinks. The size belongs to the whole
                                    // run, so every line of the value shares it.
                                    if (val.length() <= 744) {
                                        run.setFontSize(14);
                                    } else {
                                        run.setFontSize(12);
                                    }
                                    // Each "\n"-separated line is written in turn with a break
                                    // between, so "first\nsecond" prints on two lines;
                                    // String.split drops trailing empty strings, so "a\n" gives
                                    // one line and no trailing break.
                                    String[] split = val.split("\n");
                                    for (int i = 0; i < split.length; i++) {
                                        run.setText(split[i], run.getTextPosition());
                                        if (i < split.length - 1) {
                                            run.addBreak();
                                        }
                                    }
                                }
                            });
                }
            }
        }
    }

    /**
     * Fills the single-value rows 0 to 5 and then the two repeating blocks; row 6 is not touched
     * by this handler. Each row method reads fixed cell positions, so the row indexes here must
     * match the template.
     */
    private void handleTableEight(XWPFTable xwpfTable, List<WordDownParam> wordDownParamList) {
        // 第一行
        XWPFTableRow xwpfTableRow = xwpfTable.getRow(0);
        // Row 0 holds three value cells at positions 3, 5 and 7, the cells between them being left
        // untouched.
        tableEightRowOne(xwpfTableRow, wordDownParamList);
        // 第二行
        XWPFTableRow xwpfTableRowTwo = xwpfTable.getRow(1);
        tableEightRowTwo(xwpfTableRowTwo, wordDownParamList);
        // 第三行
        XWPFTableRow xwpfTableRowThree = xwpfTable.getRow(2);
        tableEightRowThree(xwpfTableRowThree, wordDownParamList);
        // 第四行
        XWPFTableRow xwpfTableRowFour = xwpfTable.getRow(3);
        tableEightRowFour(xwpfTableRowFour, wordDownParamList);
        // 第五行
        XWPFTableRow xwpfTableRowFive = xwpfTable.getRow(4);
        tableEightRowFive(xwpfTableRowFive, wordDownParamList);
        // 第六行
        XWPFTableRow xwpfTableRowSix = xwpfTable.getRow(5);
        // Row 5 is the last single-value row; the list blocks that follow start at rows 7 and 12,
        // and the first stops at row 11, so neither writes into the other or into rows 0 to 5.
        tableEightRowSix(xwpfTableRowSix, wordDownParamList);

        // 第八行开始
        tableEightOtherRelation(xwpfTable, wordDownParamList);

        // 第十三行开始
        tableEightOtherCountryRelation(xwpfTable, wordDownParamList);
    }

    /**
     * Fills cells 3, 5 and 7 of row 0. Each cell is looked up, then overwritten, then sized, and
     * the sizing must come last because the style loop only reaches runs that exist when it runs,
     * which are the ones setCellText has just created.
     */
    private void tableEightRowOne(XWPFTableRow xwpfTableRow, List<WordDownParam> wordDownParamList) {
        XWPFTableCell name = xwpfTableRow.getCell(3);
        // The lookup has to precede setCellText, since the key is the cell's current placeholder
        // text and is gone after the overwrite.
        String nameVal = getCellTextVal(name, wordDownParamList);
        setCellText(name, nameVal);
        // Name sizing works on the value's length, so a 5-character value gets 12 points and a
        // 7-character one 11.
        setNameStyle(name,nameVal);

        XWPFTableCell birthday = xwpfTableRow.getCell(5);
        String birthdayVal = getCellTextVal(birthday, wordDownParamList);
        setCellText(birthday, birthdayVal);
        // Birthday sizing ignores the length and sets 14 points on every run in the cell.
        setBirthdayStyle(birthday,birthdayVal);

        XWPFTableCell nation = xwpfTableRow.getCell(7);
        String nationVal = getCellTextVal(nation, wordDownParamList);
        setCellText(nation, nationVal);
        setNationStyle(nation,nationVal);
    }

    /**
     * Same cell positions and steps as row 0, reusing the name, birthday and nation size rules, so
     * a 12-character value in cell 3 gets 11 points and a 13-character one 9.
     */
    private void tableEightRowTwo(XWPFTableRow xwpfTableRow, List<WordDownParam> wordDownParamList) {
        XWPFTableCell workCompany = xwpfTableRow.getCell(3);
        String workCompanyVal = getCellTextVal(workCompany, wordDownParamList);
        setCellText(workCompany, workCompanyVal);
        setNameStyle(workCompany,workCompanyVal);

        XWPFTableCell joinWorkDate = xwpfTableRow.getCell(5);
        String joinWorkDateVal = getCellTextVal(joinWorkDate, wordDownParamList);
        setCellText(joinWorkDate, joinWorkDateVal);
        setBirthdayStyle(joinWorkDate,joinWorkDateVal);

        XWPFTableCell workCompanyType = xwpfTableRow.getCell(7);
        String workCompanyTypeVal = getCellTextVal(workCompanyType, wordDownParamList);
        setCellText(workCompanyType, workCompanyTypeVal);
        setNationStyle(workCompanyType,workCompanyTypeVal);
    }

    /**
     * Only cells 3 and 5 of row 2 are filled, and both use the qualification size rule.
     */
    private void tableEightRowThree(XWPFTableRow xwpfTableRow, List<WordDownParam> wordDownParamList) {
        XWPFTableCell workCompanyPosition = xwpfTableRow.getCell(3);
        String workCompanyPositionVal = getCellTextVal(workCompanyPosition, wordDownParamList);
        setCellText(workCompanyPosition, workCompanyPositionVal);
        setQualificationStyle(workCompanyPosition,workCompanyPositionVal);

        XWPFTableCell technicalQualification = xwpfTableRow.getCell(5);
        String technicalQualificationVal = getCellTextVal(technicalQualification, wordDownParamList);
        setCellText(technicalQualification, technicalQualificationVal);
        setQualificationStyle(technicalQualification,technicalQualificationVal);
    }

    /**
     * Sizes every run in the cell from the value's length: up to 10 characters gives 14 points, 11
     * to 22 gives 12, 23 to 26 gives 11 and above 26 gives 9. For a 24-character value only the
     * third test passes, so the runs end at 11. The ranges cover every length once, so an empty
     * value, of length 0, gets 14.
     */
    private void setQualificationStyle(XWPFTableCell xwpfTableCell, String value) {
        List<XWPFParagraph> paragraphs = xwpfTableCell.getParagraphs();
        for (int index = 0; index < paragraphs.size(); index++) {
            XWPFParagraph paragraph = paragraphs.get(index);
            for (XWPFRun run : paragraph.getRuns()) {
                if (value.length() <= 10) {
                    run.setFontSize(14);
                }

                if (value.length() >= 11 && value.length() <= 22) {
                    run.setFontSize(12);
                }

                if (value.length() >= 23 && value.length() <= 26) {
                    run.setFontSize(11);
                }

                if (value.length() > 26) {
                    run.setFontSize(9);
                }
            }
        }
    }

    /**
     * Cell 3 uses the tighter family-position ranges while cell 5 reuses the qualification ranges,
     * so a 12-character text gets 12 points in either cell but a 15-character one gets 9 in cell 3
     * and 12 in cell 5.
     */
    private void tableEightRowFour(XWPFTableRow xwpfTableRow, List<WordDownParam> wordDownParamList) {
        XWPFTableCell familyPosition = xwpfTableRow.getCell(3);
        String familyPositionVal = getCellTextVal(familyPosition, wordDownParamList);
        setCellText(familyPosition, familyPositionVal);
        setFamilyPositionStyle(familyPosition,familyPositionVal);

        XWPFTableCell familyPositionDate = xwpfTableRow.getCell(5);
        String familyPositionDateVal = getCellTextVal(familyPositionDate, wordDownParamList);
        setCellText(familyPositionDate, familyPositionDateVal);
        setQualificationStyle(familyPositionDate,familyPositionDateVal);
    }

    /**
     * Ranges: up to 10 characters gives 14, 11 to 12 gives 12, 13 to 14 gives 11, over 14 gives 9;
     * each length matches one test, so a 13-character value gets 11.
     */
    private void setFamilyPositionStyle(XWPFTableCell xwpfTableCell, String value) {
        List<XWPFParagraph> paragraphs = xwpfTableCell.getParagraphs();
        for (int index = 0; index < paragraphs.size(); index++) {
            XWPFParagraph paragraph = paragraphs.get(index);
            for (XWPFRun run : paragraph.getRuns()) {
                if (value.length() <= 10) {
                    run.setFontSize(14);
                }

                if (value.length() >= 11 && value.length() <= 12) {
                    run.setFontSize(12);
                }

                if (value.length() >= 13 && value.length() <= 14) {
                    run.setFontSize(11);
                }

                if (value.length() > 14) {
                    run.setFontSize(9);
                }
            }
        }
    }

    /**
     * Only cell 3 of row 4 is filled, with the long-text ranges of setFamilyMajor.
     */
    private void tableEightRowFive(XWPFTableRow xwpfTableRow, List<WordDownParam> wordDownParamList) {
        XWPFTableCell familyMajor = xwpfTableRow.getCell(3);
        String familyMajorVal = getCellTextVal(familyMajor, wordDownParamList);
        setCellText(familyMajor, familyMajorVal);
        setFamilyMajor(familyMajor,familyMajorVal);
    }

    /**
     * Ranges for long single-line text: up to 34 characters gives 14, 35 to 40 gives 12, 41 to 44
     * gives 11, over 44 gives 9, so a 42-character value gets 11. Rows 4 and 5 of table eight
     * share this rule.
     */
    private void setFamilyMajor(XWPFTableCell xwpfTableCell, String value) {
        List<XWPFParagraph> paragraphs = xwpfTableCell.getParagraphs();
        for (int index = 0; index < paragraphs.size(); index++) {
            XWPFParagraph paragraph = paragraphs.get(index);
            for (XWPFRun run : paragraph.getRuns()) {
                if (value.length() <= 34) {
                    run.setFontSize(14);
                }

                if (value.length() >= 35 && value.length() <= 40) {
                    run.setFontSize(12);
                }

                if (value.length() >= 41 && value.length() <= 44) {
                    run.setFontSize(11);
                }

                if (value.length() > 44) {
                    run.setFontSize(9);
                }
            }
        }
    }

    /**
     * Same steps as row 4, reading and writing cell 3 of row 5.
     */
    private void tableEightRowSix(XWPFTableRow xwpfTableRow, List<WordDownParam> wordDownParamList) {
        XWPFTableCell studyMajor = xwpfTableRow.getCell(3);
        String studyMajorVal = getCellTextVal(studyMajor, wordDownParamList);
        setCellText(studyMajor, studyMajorVal);
        setFamilyMajor(studyMajor,studyMajorVal);
    }

    /**
     * Fills rows 7 to 11 from List values found by the placeholder texts in cells 2 to 6 of row 7.
     * All five lists are read before the loop because its first pass overwrites those very
     * placeholders. Element k of each list lands in row 7 + k, so a 3-element list fills rows 7 to
     * 9 and leaves rows 10 and 11 cleared; elements after the fifth are not written.
     */
    private void tableEightOtherRelation(XWPFTable xwpfTable, List<WordDownParam> wordDownParamList) {
        List<XWPFTableRow> xwpfTableRows = xwpfTable.getRows();
        // Starts at -1 so the increment at the top of each pass gives element 0 to the first row.
        int valueIndex = -1;
        XWPFTableRow xwpfTableRow = xwpfTableRows.get(7);
        List relationList = getTableValue(xwpfTableRow.getCell(2), wordDownParamList);

        List nameList = getTableValue(xwpfTableRow.getCell(3), wordDownParamList);

        List birthList = getTableValue(xwpfTableRow.getCell(4), wordDownParamList);

        List statusList = getTableValue(xwpfTableRow.getCell(5), wordDownParamList);

        List companyList = getTableValue(xwpfTableRow.getCell(6), wordDownParamList);

        // The exclusive bound 12 makes the loop visit rows 7, 8, 9, 10 and 11 with valueIndex 0 to
        // 4.
        for (int rowIndex = 7; rowIndex < 12; rowIndex++) {
            valueIndex++;
            // handleTableValue always clears the cell, so a row beyond the list's end loses its
            // template text even though nothing is written into it.
            handleTableValue(relationList, xwpfTable, 2, rowIndex, valueIndex);
            // The size check keeps get within range; rows that received no element are left
            // cleared and are not restyled.
            if(CollectionUtils.isNotEmpty(relationList) && valueIndex < relationList.size()){
                setFamilyNameStyle(xwpfTable,String.valueOf(relationList.get(valueIndex)),rowIndex,2);
            }

            handleTableValue(nameList, xwpfTable, 3, rowIndex, valueIndex);
            if(CollectionUtils.isNotEmpty(nameList) && valueIndex < nameList.size()){
                setFamilyNameStyle(xwpfTable,String.valueOf(nameList.get(valueIndex)),rowIndex,3);
            }

            handleTableValue(birthList, xwpfTable, 4, rowIndex, valueIndex);
            if(CollectionUtils.isNotEmpty(birthList) && valueIndex < birthList.size()){
                setFamilyBirthdayStyle(xwpfTable,String.valueOf(birthList.get(valueIndex)),rowIndex,4);
            }

            handleTableValue(statusList, xwpfTable, 5, rowIndex, valueIndex);
            if(CollectionUtils.isNotEmpty(statusList) && valueIndex < statusList.size()){
                setFamilyFaceStyle(xwpfTable,String.valueOf(statusList.get(valueIndex)),rowIndex,5);
            }

            handleTableValue(companyList, xwpfTable, 6, rowIndex, valueIndex);
            if(CollectionUtils.isNotEmpty(companyList) && valueIndex < companyList.size()){
                setFamilyWorkStyle(xwpfTable,String.valueOf(companyList.get(valueIndex)),rowIndex,6);
            }
        }
    }

    /**
     * Sizes by length with the qualification ranges, up to 10 gives 14, 11 to 22 gives 12, 23 to
     * 26 gives 11, over 26 gives 9, but finds the cell by table, row and cell index. A
     * 20-character entry gets 12.
     */
    private void setFamilyWorkStyle(XWPFTable xwpfTable, String value, int rowIndex, int cellIndex) {
        XWPFTableRow xwpfTableRow = xwpfTable.getRow(rowIndex);
        XWPFTableCell xwpfTableCell = xwpfTableRow.getCell(cellIndex);
        for (XWPFParagraph paragraph : xwpfTableCell.getParagraphs()) {
            for (XWPFRun run : paragraph.getRuns()) {
                if (value.length() <= 10) {
                    run.setFontSize(14);
                }

                if (value.length() >= 11 && value.length() <= 22) {
                    run.setFontSize(12);
                }

                if (value.length() >= 23 && value.length() <= 26) {
                    run.setFontSize(11);
                }

                if (value.length() > 26) {
                    run.setFontSize(9);
                }
            }
        }
    }

    /**
     * Ranges: up to 3 characters gives 14, 4 to 6 gives 12, 7 or more gives 9; there is no 11 or
     * 10 step, so a 7-character entry goes straight to 9.
     */
    private void setFamilyFaceStyle(XWPFTable xwpfTable, String value, int rowIndex, int cellIndex) {
        XWPFTableRow xwpfTableRow = xwpfTable.getRow(rowIndex);
        XWPFTableCell xwpfTableCell = xwpfTableRow.getCell(cellIndex);
        for (XWPFParagraph paragraph : xwpfTableCell.getParagraphs()) {
            for (XWPFRun run : paragraph.getRuns()) {
                if (value.length() <= 3) {
                    run.setFontSize(14);
                }

                if (value.length() >= 4 && value.length() <= 6) {
                    run.setFontSize(12);
                }

                if (value.length() >= 7) {
                    run.setFontSize(9);
                }
            }
        }
    }

    /**
     * Sets every run in the cell to 12 points regardless of the value passed.
     */
    private void setFamilyBirthdayStyle(XWPFTable xwpfTable, String value, int rowIndex, int cellIndex) {
        XWPFTableRow xwpfTableRow = xwpfTable.getRow(rowIndex);
        XWPFTableCell xwpfTableCell = xwpfTableRow.getCell(cellIndex);
        for (XWPFParagraph paragraph : xwpfTableCell.getParagraphs()) {
            for (XWPFRun run : paragraph.getRuns()) {
                run.setFontSize(12);
            }
        }
    }

    /**
     * Ranges: up to 3 characters gives 14, 4 to 8 gives 12, 9 to 10 gives 10, 11 or more gives 9,
     * so a 9-character entry gets 10. Both the relation and name columns of the two list blocks
     * use it.
     */
    private void setFamilyNameStyle(XWPFTable xwpfTable, String value, int rowIndex, int cellIndex) {
        XWPFTableRow xwpfTableRow = xwpfTable.getRow(rowIndex);
        XWPFTableCell xwpfTableCell = xwpfTableRow.getCell(cellIndex);
        for (XWPFParagraph paragraph : xwpfTableCell.getParagraphs()) {
            for (XWPFRun run : paragraph.getRuns()) {
                if (value.length() <= 3) {
                    run.setFontSize(14);
                }

                if (value.length() >= 4 && value.length() <= 8) {
                    run.setFontSize(12);
                }

                if (value.length() >= 9 && value.length() <= 10) {
                    run.setFontSize(10);
                }

                if (value.length() >= 11) {
                    run.setFontSize(9);
                }
            }
        }
    }

    /**
     * Works like tableEightOtherRelation one column further left: placeholders sit in cells 1 to 5
     * of row 12, and entries fill from row 12 to the last row of the table. The number of entries
     * shown is therefore the number of template rows from row 12 on; with rows 12 to 14 present
     * and a 5-element list, elements 0 to 2 are written and the rest are dropped.
     */
    private void tableEightOtherCountryRelation(XWPFTable xwpfTable, List<WordDownParam> wordDownParamList) {
        List<XWPFTableRow> xwpfTableRows = xwpfTable.getRows();
        int valueIndex = -1;
        XWPFTableRow xwpfTableRow = xwpfTableRows.get(12);
        List relationList = getTableValue(xwpfTableRow.getCell(1), wordDownParamList);

        List nameList = getTableValue(xwpfTableRow.getCell(2), wordDownParamList);

        List birthList = getTableValue(xwpfTableRow.getCell(3), wordDownParamList);

        List statusList = getTableValue(xwpfTableRow.getCell(4), wordDownParamList);

        List companyList = getTableValue(xwpfTableRow.getCell(5), wordDownParamList);

        // The bound is the live row count, so the template decides how many entries this block can
        // hold, and a table that ends at row 12 shows one entry.
        for (int rowIndex = 12; rowIndex < xwpfTableRows.size(); rowIndex++) {
            valueIndex++;
            handleTableValue(relationList, xwpfTable, 1, rowIndex, valueIndex);
            if(CollectionUtils.isNotEmpty(relationList) && valueIndex < relationList.size()){
                setFamilyNameStyle(xwpfTable,String.valueOf(relationList.get(valueIndex)),rowIndex,1);
            }

            handleTableValue(nameList, xwpfTable, 2, rowIndex, valueIndex);
            if(CollectionUtils.isNotEmpty(nameList) && valueIndex < nameList.size()){
                setFamilyNameStyle(xwpfTable,String.valueOf(nameList.get(valueIndex)),rowIndex,2);
            }
            handleTableValue(birthList, xwpfTable, 3, rowIndex, valueIndex);
            if(CollectionUtils.isNotEmpty(birthList) && valueIndex < birthList.size()){
                setFamilyBirthdayStyle(xwpfTable,String.valueOf(birthList.get(valueIndex)),rowIndex,3);
            }

            handleTableValue(statusList, xwpfTable, 4, rowIndex, valueIndex);
            if(CollectionUtils.isNotEmpty(statusList) && valueIndex < statusList.size()){
                setFamilyFaceStyle(xwpfTable,String.valueOf(statusList.get(valueIndex)),rowIndex,4);
            }

            handleTableValue(companyList, xwpfTable, 5, rowIndex, valueIndex);
            if(CollectionUtils.isNotEmpty(companyList) && valueIndex < companyList.size()){
                setFamilyWorkStyle(xwpfTable,String.valueOf(companyList.get(valueIndex)),rowIndex,5);
            }
        }
    }

    /**
     * Spreads three lists down rows 2 to 16, fifteen rows, from placeholders in cells 0 to 2 of
     * row 2. Column 0 is set to 14 points, column 1 is sized by setMeetNameStyle and column 2 by
     * setMeetPositionStyle.
     */
    private void handleTableSeven(XWPFTable xwpfTable, List<WordDownParam> wordDownParamList) {
        List<XWPFTableRow> xwpfTableRows = xwpfTable.getRows();
        int valueIndex = -1;
        // Row 2 is the first data row here; this method neither reads nor changes rows 0 and 1.
        XWPFTableRow xwpfTableRow = xwpfTableRows.get(2);
        List<XWPFTableCell> tableCells = xwpfTableRow.getTableCells();

        List workDateList = getTableValue(tableCells.get(0), wordDownParamList);
        List nameList = getTableValue(tableCells.get(1), wordDownParamList);
        List partList = getTableValue(tableCells.get(2), wordDownParamList);

        // The exclusive bound 17 gives rows 2 to 16 and valueIndex 0 to 14, so a 20-element list
        // shows its first 15 entries. The template needs at least 17 rows, because getRow returns
        // null past the end and the following getCell would fail.
        for (int rowIndex = 2; rowIndex < 17; rowIndex++) {
            valueIndex++;

            handleTableValue(workDateList, xwpfTable, 0, rowIndex, valueIndex);
            if(CollectionUtils.isNotEmpty(workDateList) && valueIndex < workDateList.size()){
                setMeetDateStyle(xwpfTable,String.valueOf(workDateList.get(valueIndex)),rowIndex,0);
            }

            handleTableValue(nameList, xwpfTable, 1, rowIndex, valueIndex);
            if(CollectionUtils.isNotEmpty(nameList) && valueIndex < nameList.size()){
                setMeetNameStyle(xwpfTable,String.valueOf(nameList.get(valueIndex)),rowIndex,1);
            }

            handleTableValue(partList, xwpfTable, 2, rowIndex, valueIndex);
            if(CollectionUtils.isNotEmpty(partList) && valueIndex < partList.size()){
                setMeetPositionStyle(xwpfTable,String.valueOf(partList.get(valueIndex)),rowIndex,2);
            }
        }
    }

    /**
     * Same fifteen-row scheme for three columns: column 0 at 14 points, column 1 sized by the
     * table-position overload of setCompanyPositionStyle, column 2 by setWorkPersonStyle.
     */
    private void handleTableSix(XWPFTable xwpfTable, List<WordDownParam> wordDownParamList) {
        List<XWPFTableRow> xwpfTableRows = xwpfTable.getRows();
        int valueIndex = -1;
        XWPFTableRow xwpfTableRow = xwpfTableRows.get(2);
        List<XWPFTableCell> tableCells = xwpfTableRow.getTableCells();

        List workDateList = getTableValue(tableCells.get(0), wordDownParamList);
        List companyList = getTableValue(tableCells.get(1), wordDownParamList);
        List positionList = getTableValue(tableCells.get(2), wordDownParamList);

        for (int rowIndex = 2; rowIndex < 17; rowIndex++) {
            valueIndex++;

            handleTableValue(workDateList, xwpfTable, 0, rowIndex, valueIndex);
            if(CollectionUtils.isNotEmpty(workDateList) && valueIndex < workDateList.size()){
                setWorkDateStyle(xwpfTable,String.valueOf(workDateList.get(valueIndex)),rowIndex,0);
            }

            handleTableValue(companyList, xwpfTable, 1, rowIndex, valueIndex);
            if(CollectionUtils.isNotEmpty(companyList) && valueIndex < companyList.size()){
                setCompanyPositionStyle(xwpfTable,String.valueOf(companyList.get(valueIndex)),rowIndex,1);
            }

            handleTableValue(positionList, xwpfTable, 2, rowIndex, valueIndex);
            if(CollectionUtils.isNotEmpty(positionList) && valueIndex < positionList.size()){
                setWorkPersonStyle(xwpfTable,String.valueOf(positionList.get(valueIndex)),rowIndex,2);
            }
        }
    }

    /**
     * Same fifteen-row scheme for four columns read from cells 0 to 3 of row 2: column 0 at 14
     * points, then setStudyMajorStyle, setStudyInfoStyle and setStudyPersonStyle for columns 1 to
     * 3.
     */
    private void handleTableFive(XWPFTable xwpfTable, List<WordDownParam> wordDownParamList) {
        List<XWPFTableRow> xwpfTableRows = xwpfTable.getRows();
        int valueIndex = -1;
        XWPFTableRow xwpfTableRow = xwpfTableRows.get(2);
        List<XWPFTableCell> tableCells = xwpfTableRow.getTableCells();

        List studyDateList = getTableValue(tableCells.get(0), wordDownParamList);
        List studyMajorList = getTableValue(tableCells.get(1), wordDownParamList);
        List personInfoList = getTableValue(tableCells.get(2), wordDownParamList);
        List studyPersonList = getTableValue(tableCells.get(3), wordDownParamList);

        for (int rowIndex = 2; rowIndex < 17; rowIndex++) {
            valueIndex++;

            handleTableValue(studyDateList, xwpfTable, 0, rowIndex, valueIndex);
            if(CollectionUtils.isNotEmpty(studyDateList) && valueIndex < studyDateList.size()){
                setStudyDateStyle(xwpfTable,String.valueOf(studyDateList.get(valueIndex)),rowIndex,0);
            }

            handleTableValue(studyMajorList, xwpfTable, 1, rowIndex, valueIndex);
            if(CollectionUtils.isNotEmpty(studyMajorList) && valueIndex < studyMajorList.size()){
                setStudyMajorStyle(xwpfTable,String.valueOf(studyMajorList.get(valueIndex)),rowIndex,1);
            }

            handleTableValue(personInfoList, xwpfTable, 2, rowIndex, valueIndex);
            if(CollectionUtils.isNotEmpty(personInfoList) && valueIndex < personInfoList.size()){
                setStudyInfoStyle(xwpfTable,String.valueOf(personInfoList.get(valueIndex)),rowIndex,2);
            }

            handleTableValue(studyPersonList, xwpfTable, 3, rowIndex, valueIndex);
            if(CollectionUtils.isNotEmpty(studyPersonList) && valueIndex < studyPersonList.size()){
                setStudyPersonStyle(xwpfTable,String.valueOf(studyPersonList.get(valueIndex)),rowIndex,3);
            }
        }
    }

    /**
     * Clears one cell and, when the list has an element at valueIndex, writes it as a single run
     * in the template font. The clearing happens every time, so rows past the end of the list lose
     * their sample or placeholder text. No size is set here; the caller's style method runs
     * afterwards so it can reach the new run.
     */
    private void handleTableValue(List valueList, XWPFTable xwpfTable, int cellIndex, int rowIndex, int valueIndex) {
        XWPFTableRow xwpfTableRow = xwpfTable.getRow(rowIndex);
        XWPFTableCell xwpfTableCell = xwpfTableRow.getCell(cellIndex);
        for (XWPFParagraph paragraph : xwpfTableCell.getParagraphs()) {
            // Removing by index while the run list shrinks skips a run after each removal, so the
            // sweep repeats until the paragraph's text is empty; runs left holding no text may
            // stay.
            while (HRStringUtils.isNotEmpty(paragraph.getText())) {
                for (int i = 0; i < paragraph.getRuns().size(); i++) {
                    paragraph.removeRun(i);
                }
            }

            // Tests the whole cell, not just this paragraph. The element therefore lands in the
            // first paragraph after which no later paragraph still holds text: with two filled
            // paragraphs, the first is cleared while the second still reads non-empty, so the
            // element goes into the second; once written, later paragraphs are cleared but receive
            // nothing.
            if (valueIndex < valueList.size() && xwpfTableCell.getText().isEmpty()) {
                XWPFRun xwpfRun = paragraph.createRun();
                // A null element becomes an empty run here, whereas String.valueOf alone would
                // print "null".
                xwpfRun.setText(valueList.get(valueIndex) == null ? "" : String.valueOf(valueList.get(valueIndex)), 0);
                // The font name is loaded through ResManager.loadKDString with the literal as its
                // default and the same resource key setCellText uses, so list cells and
                // single-value cells get the same font.
                xwpfRun.setFontFamily(ResManager.loadKDString("方正仿宋_GB2312", "CadreCV99WordReplaceService_0", "sihc-soebs-business", new Object[0]));
            }
        }
    }

    /**
     * Sets every run to 14 points; the value passed does not affect the size.
     */
    private void setStudyDateStyle(XWPFTable xwpfTable, String value, int rowIndex, int cellIndex) {
        XWPFTableRow xwpfTableRow = xwpfTable.getRow(rowIndex);
        XWPFTableCell xwpfTableCell = xwpfTableRow.getCell(cellIndex);
        for (XWPFParagraph paragraph : xwpfTableCell.getParagraphs()) {
            for (XWPFRun run : paragraph.getRuns()) {
                run.setFontSize(14);
            }
        }
    }

    /**
     * Sets every run to 14 points regardless of the value, for column 0 of table six.
     */
    private void setWorkDateStyle(XWPFTable xwpfTable, String value, int rowIndex, int cellIndex) {
        XWPFTableRow xwpfTableRow = xwpfTable.getRow(rowIndex);
        XWPFTableCell xwpfTableCell = xwpfTableRow.getCell(cellIndex);
        for (XWPFParagraph paragraph : xwpfTableCell.getParagraphs()) {
            for (XWPFRun run : paragraph.getRuns()) {
                run.setFontSize(14);
            }
        }
    }

    /**
     * Sets every run to 14 points regardless of the value, for column 0 of table seven.
     */
    private void setMeetDateStyle(XWPFTable xwpfTable, String value, int rowIndex, int cellIndex) {
        XWPFTableRow xwpfTableRow = xwpfTable.getRow(rowIndex);
        XWPFTableCell xwpfTableCell = xwpfTableRow.getCell(cellIndex);
        for (XWPFParagraph paragraph : xwpfTableCell.getParagraphs()) {
            for (XWPFRun run : paragraph.getRuns()) {
                run.setFontSize(14);
            }
        }
    }

    /**
     * Ranges: up to 6 characters gives 14, 7 to 8 gives 12, 9 to 11 gives 10.5, 12 or more gives
     * 9; the strict comparisons put 8 in the 12-point band and 9 in the 10.5 band.
     */
    private void setStudyInfoStyle(XWPFTable xwpfTable, String value, int rowIndex, int cellIndex) {
        XWPFTableRow xwpfTableRow = xwpfTable.getRow(rowIndex);
        XWPFTableCell xwpfTableCell = xwpfTableRow.getCell(cellIndex);
        for (XWPFParagraph paragraph : xwpfTableCell.getParagraphs()) {
            for (XWPFRun run : paragraph.getRuns()) {
                if(value.length() <= 6){
                    run.setFontSize(14);
                }
                if(value.length() > 6 && value.length() < 9){
                    run.setFontSize(12);
                }
                if(value.length() > 8 && value.length() < 12){
                    run.setFontSize(10.5);
                }
                if(value.length() > 11){
                    run.setFontSize(9);
                }
            }
        }
    }

    /**
     * Ranges: up to 10 characters gives 14, 11 or 12 gives 12, 13 or 14 gives 10, over 14 gives 9;
     * each length matches exactly one test.
     */
    private void setStudyPersonStyle(XWPFTable xwpfTable, String value, int rowIndex, int cellIndex) {
        XWPFTableRow xwpfTableRow = xwpfTable.getRow(rowIndex);
        XWPFTableCell xwpfTableCell = xwpfTableRow.getCell(cellIndex);
        for (XWPFParagraph paragraph : xwpfTableCell.getParagraphs()) {
            for (XWPFRun run : paragraph.getRuns()) {
                if(value.length() <= 10){
                    run.setFontSize(14);
                }
                if(value.length() == 11 || value.length() == 12){
                    run.setFontSize(12);
                }
                if(value.length() == 13 || value.length() == 14){
                    run.setFontSize(10);
                }
                if(value.length() > 14){
                    run.setFontSize(9);
                }
            }
        }
    }

    /**
     * Ranges: up to 12 characters gives 14, 13 to 14 gives 12, 15 to 16 gives 10.5, 17 or more
     * gives 9, so a 16-character entry gets 10.5.
     */
    private void setMeetPositionStyle(XWPFTable xwpfTable, String value, int rowIndex, int cellIndex) {
        XWPFTableRow xwpfTableRow = xwpfTable.getRow(rowIndex);
        XWPFTableCell xwpfTableCell = xwpfTableRow.getCell(cellIndex);
        for (XWPFParagraph paragraph : xwpfTableCell.getParagraphs()) {
            for (XWPFRun run : paragraph.getRuns()) {
                if(value.length() <= 12){
                    run.setFontSize(14);
                }
                if(value.length() >= 13 && value.length() <= 14){
                    run.setFontSize(12);
                }
                if(value.length() >= 15 && value.length() <= 16){
                    run.setFontSize(10.5);
                }
                if(value.length() >= 17){
                    run.setFontSize(9);
                }
            }
        }
    }

    /**
     * Same ranges as setStudyPersonStyle: up to 10 gives 14, 11 to 12 gives 12, 13 to 14 gives 10,
     * 15 or more gives 9.
     */
    private void setWorkPersonStyle(XWPFTable xwpfTable, String value, int rowIndex, int cellIndex) {
        XWPFTableRow xwpfTableRow = xwpfTable.getRow(rowIndex);
        XWPFTableCell xwpfTableCell = xwpfTableRow.getCell(cellIndex);
        for (XWPFParagraph paragraph : xwpfTableCell.getParagraphs()) {
            for (XWPFRun run : paragraph.getRuns()) {
                if(value.length() <= 10){
                    run.setFontSize(14);
                }
                if(value.length() <= 12 && value.length() >= 11){
                    run.setFontSize(12);
                }
                if(value.length() >= 13 && value.length() <= 14){
                    run.setFontSize(10);
                }
                if(value.length() >= 15){
                    run.setFontSize(9);
                }
            }
        }
    }

    /**
     * Ranges: up to 30 characters gives 14, 31 to 34 gives 12, 35 to 40 gives 11, 41 to 42 gives
     * 10, over 42 gives 9, so 35 gets 11 and 43 gets 9.
     */
    private void setStudyMajorStyle(XWPFTable xwpfTable, String value, int rowIndex, int cellIndex) {
        XWPFTableRow xwpfTableRow = xwpfTable.getRow(rowIndex);
        XWPFTableCell xwpfTableCell = xwpfTableRow.getCell(cellIndex);
        for (XWPFParagraph paragraph : xwpfTableCell.getParagraphs()) {
            for (XWPFRun run : paragraph.getRuns()) {
                if(value.length() <= 30){
                    run.setFontSize(14);
                }
                if(value.length() > 30 && value.length() < 35){
                    run.setFontSize(12);
                }
                if(value.length() > 34 && value.length() < 41){
                    run.setFontSize(11);
                }
                if(value.length() == 41 || value.length() == 42){
                    run.setFontSize(10);
                }
                if(value.length() > 42){
                    run.setFontSize(9);
                }
            }
        }
    }

    /**
     * Ranges: up to 36 characters gives 14, 37 to 42 gives 12, 43 to 46 gives 11, 47 to 48 gives
     * 10.5, 49 to 52 gives 10, 53 or more gives 9, so a 50-character entry gets 10.
     */
    private void setMeetNameStyle(XWPFTable xwpfTable, String value, int rowIndex, int cellIndex) {
        XWPFTableRow xwpfTableRow = xwpfTable.getRow(rowIndex);
        XWPFTableCell xwpfTableCell = xwpfTableRow.getCell(cellIndex);
        for (XWPFParagraph paragraph : xwpfTableCell.getParagraphs()) {
            for (XWPFRun run : paragraph.getRuns()) {
                if(value.length() <= 36){
                    run.setFontSize(14);
                }
                if(value.length() > 36 && value.length() <= 42){
                    run.setFontSize(12);
                }
                if(value.length() >= 43 && value.length() <= 46){
                    run.setFontSize(11);
                }
                if(value.length() >= 47 && value.length() <= 48){
                    run.setFontSize(10.5);
                }
                if(value.length() >= 49 && value.length() <= 52){
                    run.setFontSize(10);
                }
                if(value.length() >= 53){
                    run.setFontSize(9);
                }
            }
        }
    }

    /**
     * Table-position overload used by table six, with wider ranges than the single-cell overload:
     * up to 38 gives 14, 39 to 46 gives 12, 47 to 50 gives 11, 51 to 52 gives 10.5, 53 to 54 gives
     * 10, 55 or more gives 9. A 40-character text gets 12 in both overloads, but a 20-character
     * one gets 14 here and 12 in the other.
     */
    private void setCompanyPositionStyle(XWPFTable xwpfTable, String value, int rowIndex, int cellIndex) {
        XWPFTableRow xwpfTableRow = xwpfTable.getRow(rowIndex);
        XWPFTableCell xwpfTableCell = xwpfTableRow.getCell(cellIndex);
        for (XWPFParagraph paragraph : xwpfTableCell.getParagraphs()) {
            for (XWPFRun run : paragraph.getRuns()) {
                if(value.length() <= 38){
                    run.setFontSize(14);
                }
                if(value.length() <= 46 && value.length() >= 39){
                    run.setFontSize(12);
                }
                if(value.length() >= 47 && value.length() <= 50){
                    run.setFontSize(11);
                }
                if(value.length() >= 51 && value.length() <= 52){
                    run.setFontSize(10.5);
                }
                if(value.length() >= 53 && value.length() <= 54){
                    run.setFontSize(10);
                }
                if(value.length() >= 55){
                    run.setFontSize(9);
                }
            }
        }
    }

    /**
     * Returns the value of the first entry whose key equals the cell's text and whose value is
     * non-null, or an empty list when none matches, which makes every row of that column merely
     * cleared. The value must be a List; any other type fails the cast with a ClassCastException.
     * Callers read it before handleTableValue clears the cell, since the cell text is the key.
     */
    private List getTableValue(XWPFTableCell xwpfTableCell, List<WordDownParam> wordDownParamList) {
        return wordDownParamList.stream()
                .filter(param -> HRStringUtils.equals(xwpfTableCell.getText(), param.getKey()))
                .map(WordDownParam::getValue)
                .filter(Objects::nonNull)
                .map(obj -> (List) obj)
                .findFirst()
                .orElseGet(Collections::emptyList);
    }

    /**
     * Rows 0 to 3 each hold one multi-line value in cell 1, sized by how many lines it has rather
     * than by its length.
     */
    private void handleTableFour(XWPFTable xwpfTable, List<WordDownParam> wordDownParamList) {
        // 第一行
        tableFourRowOne(xwpfTable.getRow(0), wordDownParamList);
        // 第二行
        tableFourRowTwo(xwpfTable.getRow(1), wordDownParamList);
        // 第三行
        tableFourRowThree(xwpfTable.getRow(2), wordDownParamList);
        // 第四行
        tableFourRowFour(xwpfTable.getRow(3), wordDownParamList);
    }

    /**
     * Row 3, cell 1: lookup, overwrite, then size by line count with setRevolutionStyle, in the
     * same order as every single-value row.
     */
    private void tableFourRowFour(XWPFTableRow xwpfTableRow, List<WordDownParam> wordDownParamList) {
        List<XWPFTableCell> tableCells = xwpfTableRow.getTableCells();
        XWPFTableCell xwpfTableCell = tableCells.get(1);
        String val = getCellTextVal(xwpfTableCell, wordDownParamList);
        setCellText(xwpfTableCell, val);
        setRevolutionStyle(xwpfTableCell,val);
    }

    /**
     * Counts lines with split("\n"): up to 9 gives 14, 10 to 11 gives 12, 12 gives 11, 13 gives
     * 10, 14 or more gives 9. An empty value splits into one empty line and gets 14, and "a\nb\n"
     * counts 2 lines because trailing empty strings are dropped.
     */
    private void setRevolutionStyle(XWPFTableCell xwpfTableCell, String val) {
        String[] split = val.split("\n");
        List<XWPFParagraph> paragraphs = xwpfTableCell.getParagraphs();
        for (int index = 0; index < paragraphs.size(); index++) {
            XWPFParagraph paragraph = paragraphs.get(index);
            for (XWPFRun run : paragraph.getRuns()) {
                if (split.length <= 9) {
                    run.setFontSize(14);
                }
                if (split.length == 10 || split.length == 11) {
                    run.setFontSize(12);
                }
                if (split.length == 12) {
                    run.setFontSize(11);
                }
                if (split.length == 13) {
                    run.setFontSize(10);
                }
                if (split.length >= 14) {
                    run.setFontSize(9);
                }
            }
        }
    }

    /**
     * Row 2, cell 1, sized by the line count through setJoinReactOrgStyle.
     */
    private void tableFourRowThree(XWPFTableRow xwpfTableRow, List<WordDownParam> wordDownParamList) {
        List<XWPFTableCell> tableCells = xwpfTableRow.getTableCells();
        XWPFTableCell xwpfTableCell = tableCells.get(1);
        String val = getCellTextVal(xwpfTableCell, wordDownParamList);
        setCellText(xwpfTableCell, val);
        setJoinReactOrgStyle(xwpfTableCell,val);
    }

    /**
     * Line counts: up to 8 gives 14, 9 to 10 gives 12, 11 gives 11, 12 gives 10, 13 or more gives
     * 9; a 12-line value matches only the fourth test.
     */
    private void setJoinReactOrgStyle(XWPFTableCell xwpfTableCell, String val) {
        String[] split = val.split("\n");
        List<XWPFParagraph> paragraphs = xwpfTableCell.getParagraphs();
        for (int index = 0; index < paragraphs.size(); index++) {
            XWPFParagraph paragraph = paragraphs.get(index);
            for (XWPFRun run : paragraph.getRuns()) {
                if (split.length <= 8) {
                    run.setFontSize(14);
                }
                if (split.length == 9 || split.length == 10) {
                    run.setFontSize(12);
                }
                if (split.length == 11) {
                    run.setFontSize(11);
                }
                if (split.length == 12) {
                    run.setFontSize(10);
                }
                if (split.length >= 13) {
                    run.setFontSize(9);
                }
            }
        }
    }

    /**
     * Row 1, cell 1, sized by the line count through setPunishStyle.
     */
    private void tableFourRowTwo(XWPFTableRow xwpfTableRow, List<WordDownParam> wordDownParamList) {
        List<XWPFTableCell> tableCells = xwpfTableRow.getTableCells();
        XWPFTableCell xwpfTableCell = tableCells.get(1);
        String val = getCellTextVal(xwpfTableCell, wordDownParamList);
        setCellText(xwpfTableCell, val);
        setPunishStyle(xwpfTableCell,val);
    }

    /**
     * Line counts: up to 8 gives 14, 9 or 10 gives 12, 11 gives 11, 13 or more gives 9; for
     * example 10 lines give 12 points and 15 lines give 9.
     */
    private void setPunishStyle(XWPFTableCell xwpfTableCell, String val) {
        String[] split = val.split("\n");
        List<XWPFParagraph> paragraphs = xwpfTableCell.getParagraphs();
        for (int index = 0; index < paragraphs.size(); index++) {
            XWPFParagraph paragraph = paragraphs.get(index);
            for (XWPFRun run : paragraph.getRuns()) {
                if (split.length <= 8) {
                    run.setFontSize(14);
                }
                if (split.length == 9 || split.length == 10) {
                    run.setFontSize(12);
                }
                if (split.length == 11) {
                    run.setFontSize(11);
                }
                if (split.length >= 13) {
                    run.setFontSize(9);
                }
            }
        }
    }

    /**
     * Row 0, cell 1, sized by the line count through setRewardStyle.
     */
    private void tableFourRowOne(XWPFTableRow xwpfTableRow, List<WordDownParam> wordDownParamList) {
        List<XWPFTableCell> tableCells = xwpfTableRow.getTableCells();
        XWPFTableCell xwpfTableCell = tableCells.get(1);
        String val = getCellTextVal(xwpfTableCell, wordDownParamList);
        setCellText(xwpfTableCell, val);
        setRewardStyle(xwpfTableCell, val);
    }

    /**
     * Line counts: up to 7 gives 14, 8 to 9 gives 12, 10 gives 11, 11 gives 10, 12 or more gives
     * 9.
     */
    private void setRewardStyle(XWPFTableCell xwpfTableCell, String val) {
        String[] split = val.split("\n");
        List<XWPFParagraph> paragraphs = xwpfTableCell.getParagraphs();
        for (int index = 0; index < paragraphs.size(); index++) {
            XWPFParagraph paragraph = paragraphs.get(index);
            for (XWPFRun run : paragraph.getRuns()) {
                if (split.length <= 7) {
                    run.setFontSize(14);
                }
                if (split.length == 8 || split.length == 9) {
                    run.setFontSize(12);
                }
                if (split.length == 10) {
                    run.setFontSize(11);
                }
                if (split.length == 11) {
                    run.setFontSize(10);
                }
                if (split.length >= 12) {
                    run.setFontSize(9);
                }
            }
        }
    }

    /**
     * Same shape as table four: rows 0 to 3, cell 1 in each, with a separate line-count rule per
     * row.
     */
    private void handleTableThree(XWPFTable xwpfTable, List<WordDownParam> wordDownParamList) {
        // 第一行
        tableThreeRowOne(xwpfTable.getRow(0), wordDownParamList);
        // 第二行
        tableThreeRowTwo(xwpfTable.getRow(1), wordDownParamList);
        // 第三行
        tableThreeRowThree(xwpfTable.getRow(2), wordDownParamList);
        // 第四行
        tableThreeRowFour(xwpfTable.getRow(3), wordDownParamList);
    }

    /**
     * Row 3, cell 1, sized through setLanguageSkillStyle.
     */
    private void tableThreeRowFour(XWPFTableRow xwpfTableRow, List<WordDownParam> wordDownParamList) {
        List<XWPFTableCell> tableCells = xwpfTableRow.getTableCells();
        XWPFTableCell xwpfTableCell = tableCells.get(1);
        String val = getCellTextVal(xwpfTableCell, wordDownParamList);
        setCellText(xwpfTableCell, val);
        setLanguageSkillStyle(xwpfTableCell,val);
    }

    /**
     * Line counts: up to 11 gives 14, 12 gives 12, 13 gives 11, 14 gives 10.5, 15 gives 10, 16 or
     * more gives 9.
     */
    private void setLanguageSkillStyle(XWPFTableCell xwpfTableCell, String val) {
        String[] split = val.split("\n");
        List<XWPFParagraph> paragraphs = xwpfTableCell.getParagraphs();
        for (int index = 0; index < paragraphs.size(); index++) {
            XWPFParagraph paragraph = paragraphs.get(index);
            for (XWPFRun run : paragraph.getRuns()) {
                if (split.length <= 11) {
                    run.setFontSize(14);
                }
                if (split.length == 12) {
                    run.setFontSize(12);
                }
                if (split.length == 13) {
                    run.setFontSize(11);
                }
                if (split.length == 14) {
                    run.setFontSize(10.5);
                }
                if (split.length == 15) {
                    run.setFontSize(10);
                }
                if (split.length >= 16) {
                    run.setFontSize(9);
                }
            }
        }
    }

    /**
     * Row 2, cell 1, sized through setJoinActivityStyle.
     */
    private void tableThreeRowThree(XWPFTableRow xwpfTableRow, List<WordDownParam> wordDownParamList) {
        List<XWPFTableCell> tableCells = xwpfTableRow.getTableCells();
        XWPFTableCell xwpfTableCell = tableCells.get(1);
        String val = getCellTextVal(xwpfTableCell, wordDownParamList);
        setCellText(xwpfTableCell, val);
        setJoinActivityStyle(xwpfTableCell,val);
    }

    /**
     * Line counts: up to 11 gives 14, 12 to 13 gives 12, 14 gives 11, 15 gives 10.5, 16 or more
     * gives 9.
     */
    private void setJoinActivityStyle(XWPFTableCell xwpfTableCell, String val) {
        String[] split = val.split("\n");
        List<XWPFParagraph> paragraphs = xwpfTableCell.getParagraphs();
        for (int index = 0; index < paragraphs.size(); index++) {
            XWPFParagraph paragraph = paragraphs.get(index);
            for (XWPFRun run : paragraph.getRuns()) {
                if (split.length <= 11) {
                    run.setFontSize(14);
                }
                if (split.length == 12 || split.length == 13) {
                    run.setFontSize(12);
                }
                if (split.length == 14) {
                    run.setFontSize(11);
                }
                if (split.length == 15) {
                    run.setFontSize(10.5);
                }
                if (split.length >= 16) {
                    run.setFontSize(9);
                }
            }
        }
    }

    /**
     * Row 1, cell 1, sized through setFaithStyle.
     */
    private void tableThreeRowTwo(XWPFTableRow xwpfTableRow, List<WordDownParam> wordDownParamList) {
        List<XWPFTableCell> tableCells = xwpfTableRow.getTableCells();
        XWPFTableCell xwpfTableCell = tableCells.get(1);
        String val = getCellTextVal(xwpfTableCell, wordDownParamList);
        setCellText(xwpfTableCell, val);
        setFaithStyle(xwpfTableCell,val);
    }

    /**
     * Line counts: up to 5 gives 14, 6 gives 12, 7 gives 11, 8 gives 10, 9 or more gives 9.
     */
    private void setFaithStyle(XWPFTableCell xwpfTableCell, String val) {
        String[] split = val.split("\n");
        List<XWPFParagraph> paragraphs = xwpfTableCell.getParagraphs();
        for (int index = 0; index < paragraphs.size(); index++) {
            XWPFParagraph paragraph = paragraphs.get(index);
            for (XWPFRun run : paragraph.getRuns()) {
                if (split.length <= 5) {
                    run.setFontSize(14);
                }
                if (split.length == 6) {
                    run.setFontSize(12);
                }
                if (split.length == 7) {
                    run.setFontSize(11);
                }
                if (split.length == 8) {
                    run.setFontSize(10);
                }
                if (split.length >= 9) {
                    run.setFontSize(9);
                }
            }
        }
    }

    /**
     * Row 0, cell 1, sized through setJoinGroupStyle.
     */
    private void tableThreeRowOne(XWPFTableRow xwpfTableRow, List<WordDownParam> wordDownParamList) {
        List<XWPFTableCell> tableCells = xwpfTableRow.getTableCells();
        XWPFTableCell xwpfTableCell = tableCells.get(1);
        String val = getCellTextVal(xwpfTableCell, wordDownParamList);
        setCellText(xwpfTableCell, val);
        setJoinGroupStyle(xwpfTableCell,val);
    }

    /**
     * Line counts: up to 7 gives 14, 8 gives 12, 9 gives 11, 10 gives 10, 11 or more gives 9.
     */
    private void setJoinGroupStyle(XWPFTableCell xwpfTableCell, String val) {
        String[] split = val.split("\n");
        List<XWPFParagraph> paragraphs = xwpfTableCell.getParagraphs();
        for (int index = 0; index < paragraphs.size(); index++) {
            XWPFParagraph paragraph = paragraphs.get(index);
            for (XWPFRun run : paragraph.getRuns()) {
                if (split.length <= 7) {
                    run.setFontSize(14);
                }
                if (split.length == 8) {
                    run.setFontSize(12);
                }
                if (split.length == 9) {
                    run.setFontSize(11);
                }
                if (split.length == 10) {
                    run.setFontSize(10);
                }
                if (split.length >= 11) {
                    run.setFontSize(9);
                }
            }
        }
    }

    /**
     * Rows 0 to 2, cell 1 in each; these row methods take the list first and the row second, the
     * reverse of tables three and four.
     */
    private void handleTableTwo(XWPFTable xwpfTable, List<WordDownParam> wordDownParamList) {
        // 第一行
        tableTwoRowOne(wordDownParamList, xwpfTable.getRow(0));
        // 第二行
        tableTwoRowTwo(wordDownParamList, xwpfTable.getRow(1));
        // 第三行
        tableTwoRowThree(wordDownParamList, xwpfTable.getRow(2));
    }

    /**
     * Row 0, cell 1, sized through setRankStyle.
     */
    private void tableTwoRowOne(List<WordDownParam> wordDownParamList, XWPFTableRow xwpfTableRow) {
        List<XWPFTableCell> tableCells = xwpfTableRow.getTableCells();
        XWPFTableCell xwpfTableCell = tableCells.get(1);
        String val = getCellTextVal(xwpfTableCell, wordDownParamList);
        setCellText(xwpfTableCell, val);
        setRankStyle(xwpfTableCell,val);
    }

    /**
     * Line counts: up to 7 gives 14, 8 to 9 gives 12, 10 gives 11, 11 or more gives 9.
     */
    private void setRankStyle(XWPFTableCell xwpfTableCell, String val) {
        String[] split = val.split("\n");
        List<XWPFParagraph> paragraphs = xwpfTableCell.getParagraphs();
        for (int index = 0; index < paragraphs.size(); index++) {
            XWPFParagraph paragraph = paragraphs.get(index);
            for (XWPFRun run : paragraph.getRuns()) {
                if (split.length <= 7) {
                    run.setFontSize(14);
                }
                if (split.length >7 && split.length < 10) {
                    run.setFontSize(12);
                }
                if (split.length== 10) {
                    run.setFontSize(11);
                }
                if (split.length >= 11) {
                    run.setFontSize(9);
                }
            }
        }
    }

    /**
     * Row 1, cell 1, sized through setTrainStyle.
     */
    private void tableTwoRowTwo(List<WordDownParam> wordDownParamList, XWPFTableRow xwpfTableRow) {
        List<XWPFTableCell> tableCells = xwpfTableRow.getTableCells();
        XWPFTableCell xwpfTableCell = tableCells.get(1);
        String val = getCellTextVal(xwpfTableCell, wordDownParamList);
        setCellText(xwpfTableCell, val);
        setTrainStyle(xwpfTableCell,val);
    }

    /**
     * Line counts: up to 15 gives 14, 16 to 17 gives 12, 18 to 19 gives 11, 20 gives 10.5, 21
     * gives 10, 22 or more gives 9, so a 20-line value gets 10.5.
     */
    private void setTrainStyle(XWPFTableCell xwpfTableCell, String val) {
        String[] split = val.split("\n");
        List<XWPFParagraph> paragraphs = xwpfTableCell.getParagraphs();
        for (int index = 0; index < paragraphs.size(); index++) {
            XWPFParagraph paragraph = paragraphs.get(index);
            for (XWPFRun run : paragraph.getRuns()) {
                if (split.length <= 15) {
                    run.setFontSize(14);
                }
                if (split.length > 15 && split.length < 18) {
                    run.setFontSize(12);
                }
                if (split.length == 18 || split.length==19) {
                    run.setFontSize(11);
                }
                if (split.length == 20) {
                    run.setFontSize(10.5);
                }
                if (split.length == 21) {
                    run.setFontSize(10);
                }
                if (split.length >= 22) {
                    run.setFontSize(9);
                }
            }
        }
    }

    /**
     * Row 2, cell 1, sized through setCreatorStyle.
     */
    private void tableTwoRowThree(List<WordDownParam> wordDownParamList, XWPFTableRow xwpfTableRow) {
        List<XWPFTableCell> tableCells = xwpfTableRow.getTableCells();
        XWPFTableCell xwpfTableCell = tableCells.get(1);
        String val = getCellTextVal(xwpfTableCell, wordDownParamList);
        setCellText(xwpfTableCell, val);
        setCreatorStyle(xwpfTableCell,val);
    }

    /**
     * Line counts: up to 12 gives 14, 13 to 14 gives 12, 15 gives 11, 16 gives 10.5, 17 or more
     * gives 9.
     */
    private void setCreatorStyle(XWPFTableCell xwpfTableCell, String val) {
        String[] split = val.split("\n");
        List<XWPFParagraph> paragraphs = xwpfTableCell.getParagraphs();
        for (int index = 0; index < paragraphs.size(); index++) {
            XWPFParagraph paragraph = paragraphs.get(index);
            for (XWPFRun run : paragraph.getRuns()) {
                if (split.length <= 12) {
                    run.setFontSize(14);
                }
                if (split.length > 12 && split.length < 15) {
                    run.setFontSize(12);
                }
                if (split.length == 15) {
                    run.setFontSize(11);
                }
                if (split.length == 16) {
                    run.setFontSize(10.5);
                }
                if (split.length >= 17) {
                    run.setFontSize(9);
                }
            }
        }
    }

    /**
     * Walks rows 0 to 13 in order, each row method using its own cell positions. The first table
     * must have at least 14 rows, or getRows().get fails with an IndexOutOfBoundsException. Row 0
     * also carries the photo.
     */
    private void handleTableOne(XWPFTable xwpfTable, List<WordDownParam> wordDownParamList) {
        List<XWPFTableRow> xwpfTableRows = xwpfTable.getRows();
        // 第一行
        XWPFTableRow xwpfTableRowOne = xwpfTableRows.get(0);
        tableOneRow_One(wordDownParamList, xwpfTableRowOne);
        // 第二行
        XWPFTableRow xwpfTableRowTwo = xwpfTableRows.get(1);
        tableOneRow_Two(wordDownParamList, xwpfTableRowTwo);
        // 第三行
        XWPFTableRow xwpfTableRowThree = xwpfTableRows.get(2);
        tableOneRow_Three(wordDownParamList, xwpfTableRowThree);
        // 第四行
        XWPFTableRow xwpfTableRowFour = xwpfTableRows.get(3);
        tableOneRow_Four(wordDownParamList, xwpfTableRowFour);
        // 第五行
        XWPFTableRow xwpfTableRowFive = xwpfTableRows.get(4);
        tableOneRow_Five(wordDownParamList, xwpfTableRowFive);
        // 第六行
        XWPFTableRow xwpfTableRowSix = xwpfTableRows.get(5);
        tableOneRow_Six(wordDownParamList, xwpfTableRowSix);
        // 第七行
        XWPFTableRow xwpfTableRowSeven = xwpfTableRows.get(6);
        tableOneRow_Seven(wordDownParamList, xwpfTableRowSeven);
        // 第八行
        XWPFTableRow xwpfTableRowEight = xwpfTableRows.get(7);
        tableOneRow_Eight(wordDownParamList, xwpfTableRowEight);
        // 第九行
        XWPFTableRow xwpfTableRowNine = xwpfTableRows.get(8);
        tableOneRow_Nine(wordDownParamList, xwpfTableRowNine);
        // 第十行
        XWPFTableRow xwpfTableRowTen = xwpfTableRows.get(9);
        tableOneRow_Ten(wordDownParamList, xwpfTableRowTen);
        // 第十一行
        XWPFTableRow xwpfTableRowEleven = xwpfTableRows.get(10);
        tableOneRow_Eleven(wordDownParamList, xwpfTableRowEleven);
        // 第十二行
        XWPFTableRow xwpfTableRowTwelve = xwpfTableRows.get(11);
        tableOneRow_Twelve(wordDownParamList, xwpfTableRowTwelve);
        // 第十三行
        XWPFTableRow xwpfTableRowThirteen = xwpfTableRows.get(12);
        tableOneRow_Thirteen(wordDownParamList, xwpfTableRowThirteen);
        // 第十四行
        XWPFTableRow xwpfTableRowFourteen = xwpfTableRows.get(13);
        tableOneRow_Fourteen(wordDownParamList, xwpfTableRowFourteen);
    }

    /**
     * Row 13, cell 1, sized by the line count through setAuditSkill.
     */
    private void tableOneRow_Fourteen(List<WordDownParam> wordDownParamList, XWPFTableRow xwpfTableRowFourteen) {
        List<XWPFTableCell> tableCells = xwpfTableRowFourteen.getTableCells();
        XWPFTableCell xwpfTableCell = tableCells.get(1);
        String val = getCellTextVal(xwpfTableCell, wordDownParamList);
        setCellText(xwpfTableCell, val);
        setAuditSkill(xwpfTableCell,val);
    }

    /**
     * Row 12, cell 1, sized by the line count through setJoinDemocraticParty.
     */
    private void tableOneRow_Thirteen(List<WordDownParam> wordDownParamList, XWPFTableRow xwpfTableRowThirteen) {
        List<XWPFTableCell> tableCells = xwpfTableRowThirteen.getTableCells();
        XWPFTableCell xwpfTableCell = tableCells.get(1);
        String val = getCellTextVal(xwpfTableCell, wordDownParamList);
        setCellText(xwpfTableCell, val);
        setJoinDemocraticParty(xwpfTableCell,val);
    }

    /**
     * Line counts: up to 5 gives 14, 6 gives 12, 7 gives 11, 8 or more gives 9; the steps match
     * setJoinDemocraticParty.
     */
    private void setAuditSkill(XWPFTableCell xwpfTableCell, String val) {
        String[] split = val.split("\n");
        List<XWPFParagraph> paragraphs = xwpfTableCell.getParagraphs();
        for (int index = 0; index < paragraphs.size(); index++) {
            XWPFParagraph paragraph = paragraphs.get(index);
            for (XWPFRun run : paragraph.getRuns()) {
                if (split.length <= 5) {
                    run.setFontSize(14);
                }
                if (split.length == 6) {
                    run.setFontSize(12);
                }
                if (split.length == 7) {
                    run.setFontSize(11);
                }
                if (split.length >= 8) {
                    run.setFontSize(9);
                }
            }
        }
    }

    /**
     * Same line-count steps as setAuditSkill: up to 5 gives 14, 6 gives 12, 7 gives 11, 8 or more
     * gives 9.
     */
    private void setJoinDemocraticParty(XWPFTableCell xwpfTableCell, String val) {
        String[] split = val.split("\n");
        List<XWPFParagraph> paragraphs = xwpfTableCell.getParagraphs();
        for (int index = 0; index < paragraphs.size(); index++) {
            XWPFParagraph paragraph = paragraphs.get(index);
            for (XWPFRun run : paragraph.getRuns()) {
                if (split.length <= 5) {
                    run.setFontSize(14);
                }
                if (split.length == 6) {
                    run.setFontSize(12);
                }
                if (split.length == 7) {
                    run.setFontSize(11);
                }
                if (split.length >= 8) {
                    run.setFontSize(9);
                }
            }
        }
    }

    /**
     * Row 11, cell 1; rows 9 and 10 use the same cell position and the same setStartWorkStyle
     * rule.
     */
    private void tableOneRow_Twelve(List<WordDownParam> wordDownParamList, XWPFTableRow xwpfTableRowTwelve) {
        List<XWPFTableCell> tableCells = xwpfTableRowTwelve.getTableCells();
        XWPFTableCell xwpfTableCell = tableCells.get(1);
        String val = getCellTextVal(xwpfTableCell, wordDownParamList);
        setCellText(xwpfTableCell, val);
        setStartWorkStyle(xwpfTableCell,val);
    }

    /**
     * Row 10, cell 1, sized by total length through setStartWorkStyle.
     */
    private void tableOneRow_Eleven(List<WordDownParam> wordDownParamList, XWPFTableRow xwpfTableRowEleven) {
        List<XWPFTableCell> tableCells = xwpfTableRowEleven.getTableCells();
        XWPFTableCell xwpfTableCell = tableCells.get(1);
        String val = getCellTextVal(xwpfTableCell, wordDownParamList);
        setCellText(xwpfTableCell, val);
        setStartWorkStyle(xwpfTableCell,val);
    }

    /**
     * Row 9, cell 1, sized by total length through setStartWorkStyle.
     */
    private void tableOneRow_Ten(List<WordDownParam> wordDownParamList, XWPFTableRow xwpfTableRowTen) {
        List<XWPFTableCell> tableCells = xwpfTableRowTen.getTableCells();
        XWPFTableCell xwpfTableCell = tableCells.get(1);
        String val = getCellTextVal(xwpfTableCell, wordDownParamList);
        setCellText(xwpfTableCell, val);
        setStartWorkStyle(xwpfTableCell,val);
    }

    /**
     * Sizes by the whole value's length, newlines included since the unsplit string is measured:
     * up to 76 gives 14, 77 to 88 gives 12, 89 to 120 gives 11, 121 to 130 gives 10.5, 131 to 135
     * gives 10, over 135 gives 9. A 100-character value gets 11.
     */
    private void setStartWorkStyle(XWPFTableCell xwpfTableCell, String value) {
        List<XWPFParagraph> paragraphs = xwpfTableCell.getParagraphs();
        for (int index = 0; index < paragraphs.size(); index++) {
            XWPFParagraph paragraph = paragraphs.get(index);
            for (XWPFRun run : paragraph.getRuns()) {
                if (value.length() <= 76) {
                    run.setFontSize(14);
                }

                if (value.length() >= 77 && value.length() <= 88) {
                    run.setFontSize(12);
                }

                if (value.length() > 88 && value.length() <= 120) {
                    run.setFontSize(11);
                }

                if (value.length() > 120 && value.length() <= 130) {
                    run.setFontSize(10.5);
                }

                if (value.length() > 130 && value.length() <= 135) {
                    run.setFontSize(10);
                }

                if (value.length() > 135) {
                    run.setFontSize(9);
                }
            }
        }
    }

    /**
     * Row 8 repeats row 6's layout: cells 4 and 5, both sized by setPositionMoneyLevel.
     */
    private void tableOneRow_Nine(List<WordDownParam> wordDownParamList, XWPFTableRow xwpfTableRowNine) {
        List<XWPFTableCell> tableCells = xwpfTableRowNine.getTableCells();
        XWPFTableCell xwpfTableCellFive = tableCells.get(4);
        String valFive = getCellTextVal(xwpfTableCellFive, wordDownParamList);
        setCellText(xwpfTableCellFive, valFive);
        setPositionMoneyLevel(xwpfTableCellFive,valFive);

        XWPFTableCell xwpfTableCellSix = tableCells.get(5);
        String valSix = getCellTextVal(xwpfTableCellSix, wordDownParamList);
        setCellText(xwpfTableCellSix, valSix);
        setPositionMoneyLevel(xwpfTableCellSix,valSix);
    }

    /**
     * Row 7 fills only cell 1, sized by the single-cell setCompanyPositionStyle overload.
     */
    private void tableOneRow_Eight(List<WordDownParam> wordDownParamList, XWPFTableRow xwpfTableRowEight) {
        List<XWPFTableCell> tableCells = xwpfTableRowEight.getTableCells();
        XWPFTableCell xwpfTableCellTwo = tableCells.get(1);
        String valTwo = getCellTextVal(xwpfTableCellTwo, wordDownParamList);
        setCellText(xwpfTableCellTwo, valTwo);
        setCompanyPositionStyle(xwpfTableCellTwo,valTwo);
    }

    /**
     * Row 6 fills cells 4 and 5; cells 0 to 3 of this row are not touched.
     */
    private void tableOneRow_Seven(List<WordDownParam> wordDownParamList, XWPFTableRow xwpfTableRowSeven) {
        List<XWPFTableCell> tableCells = xwpfTableRowSeven.getTableCells();
        XWPFTableCell xwpfTableCellFive = tableCells.get(4);
        String valFive = getCellTextVal(xwpfTableCellFive, wordDownParamList);
        setCellText(xwpfTableCellFive, valFive);
        setPositionMoneyLevel(xwpfTableCellFive,valFive);

        XWPFTableCell xwpfTableCellSix = tableCells.get(5);
        String valSix = getCellTextVal(xwpfTableCellSix, wordDownParamList);
        setCellText(xwpfTableCellSix, valSix);
        setPositionMoneyLevel(xwpfTableCellSix,valSix);
    }

    /**
     * Ranges: up to 5 characters gives 14, 6 gives 12, 7 gives 10.5, 8 or more gives 9. The
     * else-if pairs only the last two tests, but the ranges do not overlap, so each length still
     * receives one size.
     */
    private void setPositionMoneyLevel(XWPFTableCell xwpfTableCellFive, String value) {
        for (XWPFParagraph paragraph : xwpfTableCellFive.getParagraphs()) {
            for (XWPFRun run : paragraph.getRuns()) {
                if(value.length() <= 5){
                    run.setFontSize(14);
                }
                if(value.length() == 6){
                    run.setFontSize(12);
                }
                if(value.length() == 7){
                    run.setFontSize(10.5);
                }else if(value.length() > 7){
                    run.setFontSize(9);
                }
            }
        }
    }

    /**
     * Row 5, cell 1, set to 14 points through setBirthdayStyle whatever its length.
     */
    private void tableOneRow_Six(List<WordDownParam> wordDownParamList, XWPFTableRow xwpfTableRowSix) {
        List<XWPFTableCell> tableCells = xwpfTableRowSix.getTableCells();
        XWPFTableCell xwpfTableCelltwo = tableCells.get(1);
        String valTwo = getCellTextVal(xwpfTableCelltwo, wordDownParamList);
        setCellText(xwpfTableCelltwo, valTwo);
        setBirthdayStyle(xwpfTableCelltwo,valTwo);
    }

    /**
     * Row 4, cell 1, sized by the single-cell setCompanyPositionStyle overload.
     */
    private void tableOneRow_Five(List<WordDownParam> wordDownParamList, XWPFTableRow xwpfTableRowFive) {
        List<XWPFTableCell> tableCells = xwpfTableRowFive.getTableCells();
        XWPFTableCell xwpfTableCellTwo = tableCells.get(1);
        String valTwo = getCellTextVal(xwpfTableCellTwo, wordDownParamList);
        setCellText(xwpfTableCellTwo, valTwo);
        setCompanyPositionStyle(xwpfTableCellTwo,valTwo);
    }

    /**
     * Row 3: cell 1 is sized as a name and cell 3 gets a fixed 14 points.
     */
    private void tableOneRow_Four(List<WordDownParam> wordDownParamList, XWPFTableRow xwpfTableRowFour) {
        List<XWPFTableCell> tableCells = xwpfTableRowFour.getTableCells();
        XWPFTableCell xwpfTableCell = tableCells.get(1);
        String val = getCellTextVal(xwpfTableCell, wordDownParamList);
        setCellText(xwpfTableCell, val);
        setNameStyle(xwpfTableCell,val);

        XWPFTableCell xwpfTableCellTwo = tableCells.get(3);
        String valTwo = getCellTextVal(xwpfTableCellTwo, wordDownParamList);
        setCellText(xwpfTableCellTwo, valTwo);
        setBirthdayStyle(xwpfTableCellTwo,valTwo);
    }

    /**
     * Row 2: same cell positions and rules as rows 1 and 3.
     */
    private void tableOneRow_Three(List<WordDownParam> wordDownParamList, XWPFTableRow xwpfTableRowThree) {
        List<XWPFTableCell> tableCells = xwpfTableRowThree.getTableCells();
        XWPFTableCell xwpfTableCell = tableCells.get(1);
        String val = getCellTextVal(xwpfTableCell, wordDownParamList);
        setCellText(xwpfTableCell, val);
        setNameStyle(xwpfTableCell,val);

        XWPFTableCell xwpfTableCellTwo = tableCells.get(3);
        String valTwo = getCellTextVal(xwpfTableCellTwo, wordDownParamList);
        setCellText(xwpfTableCellTwo, valTwo);
        setBirthdayStyle(xwpfTableCellTwo,valTwo);
    }

    /**
     * Row 1: cell 1 is sized as a name and cell 3 gets a fixed 14 points.
     */
    private void tableOneRow_Two(List<WordDownParam> wordDownParamList, XWPFTableRow xwpfTableRowTwo) {
        List<XWPFTableCell> tableCells = xwpfTableRowTwo.getTableCells();
        XWPFTableCell xwpfTableCell = tableCells.get(1);
        String val = getCellTextVal(xwpfTableCell, wordDownParamList);
        setCellText(xwpfTableCell, val);
        setNameStyle(xwpfTableCell,val);

        XWPFTableCell xwpfTableCellTwo = tableCells.get(3);
        String valTwo = getCellTextVal(xwpfTableCellTwo, wordDownParamList);
        setCellText(xwpfTableCellTwo, valTwo);
        setBirthdayStyle(xwpfTableCellTwo,valTwo);
    }

    /**
     * Row 0: cells 1, 3 and 5 receive text with name, sex and nation sizing, and cell 6 receives a
     * picture instead of text.
     */
    private void tableOneRow_One(List<WordDownParam> wordDownParamList, XWPFTableRow xwpfTableRowOne) {
        List<XWPFTableCell> tableCells = xwpfTableRowOne.getTableCells();
        XWPFTableCell xwpfTableCellOne = tableCells.get(1);
        String cellOneVal = getCellTextVal(xwpfTableCellOne, wordDownParamList);
        setCellText(xwpfTableCellOne, cellOneVal);
        setNameStyle(xwpfTableCellOne,cellOneVal);

        XWPFTableCell xwpfTableCellTwo = tableCells.get(3);
        String cellTwoVal = getCellTextVal(xwpfTableCellTwo, wordDownParamList);
        setCellText(xwpfTableCellTwo, cellTwoVal);
        setSexStyle(xwpfTableCellTwo,cellTwoVal);

        XWPFTableCell xwpfTableCellThree = tableCells.get(5);
        String cellThreeVal = getCellTextVal(xwpfTableCellThree, wordDownParamList);
        setCellText(xwpfTableCellThree, cellThreeVal);
        setNationStyle(xwpfTableCellThree,cellThreeVal);

        // The photo cell's placeholder resolves to an image path, read through the same lookup as
        // text values.
        XWPFTableCell xwpfTableCellFour = tableCells.get(6);
        String cellFourVal = getCellTextVal(xwpfTableCellFour, wordDownParamList);
        // setCellText is not called for this cell, so setPicture deals with the placeholder runs
        // itself.
        setPicture(xwpfTableCellFour,cellFourVal);
    }

    /**
     * With an empty path, the first text slot of each run is cleared, leaving the cell blank.
     * Otherwise each run in turn is removed and a new run at the same index receives the image.
     */
    private void setPicture(XWPFTableCell tableCell, String pictureUrl) {
        for (XWPFParagraph paragraph : tableCell.getParagraphs()) {
            for (int i = 0; i < paragraph.getRuns().size(); i++) {
                if (HRStringUtils.isEmpty(pictureUrl)) {
                    paragraph.getRuns().get(i).setText("", 0);
                } else {
                    // Removing and then inserting at i keeps the run count unchanged, so the loop
                    // bound stays fixed and later runs keep their indexes.
                    paragraph.removeRun(i);
                    XWPFRun xwpfRun = paragraph.insertNewRun(i);
                    try {
                        InputStream pictureInputStream = FileServiceFactory.getImageFileService().getInputStream(pictureUrl);
                        // The image is read from the image file service and placed at 114 by 150
                        // points, converted to EMUs by Units.toEMU; the path also serves as the
                        // picture's file name.
                        xwpfRun.addPicture(pictureInputStream, 6, pictureUrl, Units.toEMU(114), Units.toEMU(150));
                    } catch (Exception e) {
                        // A load or insert failure is rethrown unchecked, which ends replace
                        // without returning a document.
                        throw new RuntimeException(e);
                    }

                }
            }
        }
    }

    /**
     * Resolves a single-value cell: the first entry whose key equals the cell's current text and
     * whose value is non-null, turned into text with String.valueOf, or "" when nothing matches.
     * The empty string then makes setCellText erase an unmatched placeholder rather than leave it
     * visible. It has to run before the cell is overwritten.
     */
    private String getCellTextVal(XWPFTableCell xwpfTableCellOne, List<WordDownParam> wordDownParamList) {
        String cellOneVal = wordDownParamList.stream()
                .filter(param -> HRStringUtils.equals(param.getKey(), xwpfTableCellOne.getText()))
                .map(WordDownParam::getValue)
                .filter(Objects::nonNull)
                .map(String::valueOf)
                .findFirst()
                .orElse("");
        return cellOneVal;
    }

    /**
     * Rewrites each paragraph of the cell that has text, splitting the value on "\n" into separate
     * runs joined by breaks, in the template font. A paragraph that is already empty is skipped,
     * so a cell made only of empty paragraphs receives nothing.
     */
    private void setCellText(XWPFTableCell xwpfTableCellZero, String value) {
        for (XWPFParagraph paragraph : xwpfTableCellZero.getParagraphs()) {
            if(HRStringUtils.isEmpty(paragraph.getText())){
                continue;
            }
            // Index-based removal skips a run each time the list shrinks, so the sweep repeats
            // until the paragraph reads empty.
            while (HRStringUtils.isNotEmpty(paragraph.getText())) {
                for (int i = 0; i < paragraph.getRuns().size(); i++) {
                    paragraph.removeRun(i);
                }
            }
            // An empty value leaves the cleared paragraph without a new run, which is how
            // unmatched placeholders are erased.
            if (!HRStringUtils.isEmpty(value)) {
                // "Line A\nLine B" yields a run "Line A" followed by a break, then a run "Line B";
                // no break follows the last line, so no blank line is added at the end.
                String[] split = value.split("\n");
                for (int i = 0; i < split.length; i++) {
                    XWPFRun run = paragraph.createRun();
                    run.setText(split[i], run.getTextPosition());
                    run.setFontFamily(ResManager.loadKDString("方正仿宋_GB2312", "CadreCV99WordReplaceService_0", "sihc-soebs-business", new Object[0]));
                    if (i < split.length - 1) {
                        run.addBreak();
                    }
                }
            }
        }
    }

    /**
     * Ranges: up to 4 characters gives 14, 5 gives 12, 6 to 12 gives 11, over 12 gives 9. Used by
     * cell 3 of rows 0 and 1 in table eight and cell 1 of rows 0 to 3 in table one.
     */
    private void setNameStyle(XWPFTableCell xwpfTableCell, String value) {
        List<XWPFParagraph> paragraphs = xwpfTableCell.getParagraphs();
        for (int index = 0; index < paragraphs.size(); index++) {
            XWPFParagraph paragraph = paragraphs.get(index);
            for (XWPFRun run : paragraph.getRuns()) {
                if (value.length() <= 4) {
                    run.setFontSize(14);
                }

                if (value.length() == 5) {
                    run.setFontSize(12);
                }

                if (value.length() >= 6 && value.length() <= 12) {
                    run.setFontSize(11);
                }

                if (value.length() > 12) {
                    run.setFontSize(9);
                }
            }
        }
    }

    /**
     * Single-cell overload with narrower ranges than the table-position one: up to 18 gives 14, 19
     * to 42 gives 12, 43 to 46 gives 11, 47 to 48 gives 10.5, 49 to 50 gives 10, over 50 gives 9.
     * A 45-character value gets 11.
     */
    private void setCompanyPositionStyle(XWPFTableCell xwpfTableCell, String value) {
        List<XWPFParagraph> paragraphs = xwpfTableCell.getParagraphs();
        for (int index = 0; index < paragraphs.size(); index++) {
            XWPFParagraph paragraph = paragraphs.get(index);
            for (XWPFRun run : paragraph.getRuns()) {
                if (value.length() <= 18) {
                    run.setFontSize(14);
                }

                if (value.length() >= 19 && value.length() <= 42) {
                    run.setFontSize(12);
                }

                if (value.length() >= 43 && value.length() <= 46) {
                    run.setFontSize(11);
                }

                if (value.length() >= 47 && value.length() <= 48) {
                    run.setFontSize(10.5);
                }

                if (value.length() >= 49 && value.length() <= 50) {
                    run.setFontSize(10);
                }

                if (value.length() > 50) {
                    run.setFontSize(9);
                }
            }
        }
    }

    /**
     * Ranges: up to 2 characters gives 14, 3 to 6 gives 11, over 6 gives 9; there is no 12-point
     * step.
     */
    private void setSexStyle(XWPFTableCell xwpfTableCell, String value) {
        List<XWPFParagraph> paragraphs = xwpfTableCell.getParagraphs();
        for (int index = 0; index < paragraphs.size(); index++) {
            XWPFParagraph paragraph = paragraphs.get(index);
            for (XWPFRun run : paragraph.getRuns()) {
                if (value.length() <= 2) {
                    run.setFontSize(14);
                }

                if (value.length() >= 3 && value.length() <= 6) {
                    run.setFontSize(11);
                }

                if (value.length() > 6) {
                    run.setFontSize(9);
                }
            }
        }
    }

    /**
     * Ranges: up to 4 characters gives 14, 5 gives 12, 6 to 10 gives 11, over 10 gives 9. It
     * differs from setNameStyle only at 11 and 12 characters, which drop to 9 here but stay at 11
     * there.
     */
    private void setNationStyle(XWPFTableCell xwpfTableCell, String value) {
        List<XWPFParagraph> paragraphs = xwpfTableCell.getParagraphs();
        for (int index = 0; index < paragraphs.size(); index++) {
            XWPFParagraph paragraph = paragraphs.get(index);
            for (XWPFRun run : paragraph.getRuns()) {
                if (value.length() <= 4) {
                    run.setFontSize(14);
                }

                if (value.length() == 5) {
                    run.setFontSize(12);
                }

                if (value.length() >= 6 && value.length() <= 10) {
                    run.setFontSize(11);
                }

                if (value.length() > 10) {
                    run.setFontSize(9);
                }
            }
        }
    }

    /**
     * Ignores the value and sets 14 points on every run, so cells sized this way never shrink
     * however long their text is.
     */
    private void setBirthdayStyle(XWPFTableCell xwpfTableCell, String value) {
        List<XWPFParagraph> paragraphs = xwpfTableCell.getParagraphs();
        for (int index = 0; index < paragraphs.size(); index++) {
            XWPFParagraph paragraph = paragraphs.get(index);
            for (XWPFRun run : paragraph.getRuns()) {
                run.setFontSize(14);
            }
        }
    }
}
