/*
 * Keeps translations in static state. loadTranslations reads itemname and the selected language
 * column from the Translations table, and translate looks a key up in that list with a fallback
 * value. Until loadTranslations runs the list is null, and translate returns the default through
 * its catch.
 */
package nl.brasalix.android.brasalix_home.launcher;

import java.util.List;

import nl.brasalix.android.brasalix_home.MyApplication;

public class Translations {

    private static String languageColumn = "lang1";
    private static List<String[]> translations;

    public static String translate(String key, String defVal) {
        String result = defVal;

        try {
            for (String[] translation : translations) {
                if (translation[0].equals(key)) {
                    // The first matching row wins. A row with a null itemname throws, and the
                    // catch then returns the default.
                    result = translation[1];
                    break;
                }
            }
        } catch (Exception ex) {

        }

        return result;
    }

    private static void validateLanguageColumn() {
        // Any name that is not exactly five characters, such as "lang10" or "", is replaced with
        // "lang1_".
        if (languageColumn.length() != 5) {
            languageColumn = "lang1_";
        }
    }

    public static void setLanguageColumn(String column) {
        languageColumn = column;
    }

    public static void loadTranslations(MyApplication app) {
        validateLanguageColumn();

        String columns = "itemname," + languageColumn;
        translations = app.getManager().query("Translations", columns, "", "", null);
    }

    private static int translationCount() {
        if (translations != null) {
            return translations.size();
        }

        return 0;
    }

    public static String getLanguageColumn() {
        return languageColumn;
    }

    public static boolean hasTranslations() {
        return translationCount() > 0;
    }
}
