/*
 * Provides helpers for reading optional positional arguments and recognising numeric text.
 */
package nl.brasalix.android.brasalix_home.launcher;

public class ParseUtils {

    public static String getArgOrEmpty(int argumentId, String[] parameters) {

        if (parameters.length > argumentId) {

            return parameters[argumentId];
        }
        else {
            return "";
        }
    }

    public static boolean isNumeric(String value) {
        // Empty text is rejected up front. Otherwise anything Double.parseDouble accepts counts,
        // such as "12", "1e3" or "NaN".
        if (value.length() == 0) {
            return false;
        }


        try {
            Double.parseDouble(value);
        } catch (NumberFormatException nfe) {
            return false;
        }
        return true;
    }
}
