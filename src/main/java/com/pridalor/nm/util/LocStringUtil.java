/*
 * Resolves display strings from branding overrides, falling back to the app's string resources.
 * Branding.stringsOld is read as one JSON object keyed by resource entry name. Branding.stringsNew
 * is consulted only when stringsOld is null, as an array of such objects searched in order. Each
 * entry maps language codes to text, chosen by Lib.getLanguage with "en" as the fallback. The two
 * Context overloads fall through to Android resources when branding has no text, while the two
 * String-only overloads never touch resources and return an empty string instead.
 */
package com.pridalor.nm.util;

import android.content.Context;

import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Lib;

import org.json.JSONObject;

public class LocStringUtil {

    /**
     * Tries the branding text first. With language "fr" and an entry holding only "en" and "de",
     * the "en" text is returned. A null context gives an empty string.
     */
    public static String getString(Context context, int id) {

        String result = "";
        if (context == null)
            return result;

        try {
            if (Branding.stringsOld != null) {
                // This throws for an unknown id. The outer catch then retries
                // context.getString(id), which fails the same way and leaves the result empty.
                String entryName = context.getResources().getResourceEntryName(id);

                if (Branding.stringsOld.has(entryName)) {
                    try {
                        JSONObject stringObj = Branding.stringsOld.getJSONObject(entryName);

                        String language = Lib.getLanguage();

                        // map Android Chinese locale codes to script codes
                        if (language.equals("zh-rCN")) {
                            language = "zh-Hans";
                        }
                        if (language.equals("zh-rTW")) {
                            language = "zh-Hant";
                        }

                        // When the entry has neither the language nor "en", control leaves this
                        // branch and reaches the resource string below.
                        if (stringObj.has(language)) {
                            result = stringObj.getString(language);
                            return result;
                        }
                        else if (stringObj.has("en")) {
                            result = stringObj.getString("en");
                            return result;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            else if (Branding.stringsNew != null) {
                String entryName = context.getResources().getResourceEntryName(id);

                // Only the first array element that defines the entry name is used. If it has
                // neither the language nor "en", the loop breaks to the resource fallback, while a
                // malformed entry value is caught and the search moves on to later elements.
                for (int x = 0; x < Branding.stringsNew.length(); ++x) {
                    // A failure here is outside the inner try, so it reaches the outer catch and
                    // the resource string is used.
                    JSONObject jsonObj = Branding.stringsNew.getJSONObject(x);

                    if (jsonObj.has(entryName)) {
                        try {
                            JSONObject stringObj = jsonObj.getJSONObject(entryName);

                            String language = Lib.getLanguage();

                            // map Android Chinese locale codes to script codes
                            if (language.equals("zh-rCN")) {
                                language = "zh-Hans";
                            }
                            if (language.equals("zh-rTW")) {
                                language = "zh-Hant";
                            }

                            if (stringObj.has(language)) {
                                result = stringObj.getString(language);
                                return result;
                            }
                            else if (stringObj.has("en")) {
                                result = stringObj.getString("en");
                                return result;
                            }
                            else {
                                break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // use local defs
            result = context.getString(id);
        }
        catch (Exception e) {
            e.printStackTrace();
            try {
                result = context.getString(id);  // fail safe init
            }
            catch(Exception e1) {
                e1.printStackTrace(); // fail safe
            }
        }

        return result;
    }

    /**
     * Uses the same lookup order as the id overload, but is keyed by entry name and resolved to a
     * resource through getIdentifier.
     */
    public static String getString(Context context, String entryName) {

        if (context == null)
            return "";

        // falls back to the entry name itself if nothing is found
        String result = entryName;

        try {
            if (Branding.stringsOld != null) {
                if (Branding.stringsOld.has(entryName)) {
                    try {
                        JSONObject stringObj = Branding.stringsOld.getJSONObject(entryName);

                        String language = Lib.getLanguage();

                        // map Android Chinese locale codes to script codes
                        if (language.equals("zh-rCN")) {
                            language = "zh-Hans";
                        }
                        if (language.equals("zh-rTW")) {
                            language = "zh-Hant";
                        }

                        if (stringObj.has(language)) {
                            result = stringObj.getString(language);
                            return result;
                        }
                        else if (stringObj.has("en")) {
                            result = stringObj.getString("en");
                            return result;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            else if (Branding.stringsNew != null) {
                for (int x = 0; x < Branding.stringsNew.length(); ++x) {
                    JSONObject jsonObj = Branding.stringsNew.getJSONObject(x);

                    if (jsonObj.has(entryName)) {
                        try {
                            JSONObject stringObj = jsonObj.getJSONObject(entryName);

                            String language = Lib.getLanguage();

                            // map Android Chinese locale codes to script codes
                            if (language.equals("zh-rCN")) {
                                language = "zh-Hans";
                            }
                            if (language.equals("zh-rTW")) {
                                language = "zh-Hant";
                            }

                            if (stringObj.has(language)) {
                                result = stringObj.getString(language);
                                return result;
                            }
                            else if (stringObj.has("en")) {
                                result = stringObj.getString("en");
                                return result;
                            }
                            else {
                                break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // use local defs
            String packageName=context.getPackageName();
            // getIdentifier returns 0 for an unknown name, and getString(0) throws. The catch
            // repeats the same lookup, which fails again and leaves the entry name as the result,
            // so "NO_SUCH_KEY" comes back as "NO_SUCH_KEY".
            int resId=context.getResources().getIdentifier(entryName, "string", packageName);
            result = context.getString(resId);
        }
        catch (Exception e) {
            try
            {
                String packageName=context.getPackageName();
                int resId=context.getResources().getIdentifier(entryName, "string", packageName);
                result = context.getString(resId);  // fail safe
            }
            catch (Exception e1) {
                // fail safe
            }
        }

        return result;
    }

    /**
     * Returns an empty string when branding is absent, the entry is missing, or neither the
     * language nor "en" is present. Unlike the other overloads, it uses the code from
     * Lib.getLanguage unchanged, so "zh-rCN" is looked up as is.
     */
    public static String getString(String entryName) {

        String result = "";

        if (Branding.stringsOld != null) {
            if (Branding.stringsOld.has(entryName)) {
                try {
                    JSONObject stringObj = Branding.stringsOld.getJSONObject(entryName);

                    String language = Lib.getLanguage();

                    if (stringObj.has(language)) {
                        result = stringObj.getString(language);
                    }
                    else if (stringObj.has("en")) {
                        result = stringObj.getString("en");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        else if (Branding.stringsNew != null) {
            // Each element is read inside its own try, so a bad element is skipped. The first
            // element that defines the entry still ends the search, even when it has no usable
            // text.
            for (int x = 0; x < Branding.stringsNew.length(); ++x) {
                try {
                    JSONObject jsonObj = Branding.stringsNew.getJSONObject(x);

                    if (jsonObj.has(entryName)) {
                        JSONObject stringObj = jsonObj.getJSONObject(entryName);

                        String language = Lib.getLanguage();

                        if (stringObj.has(language)) {
                            result = stringObj.getString(language);
                        }
                        else if (stringObj.has("en")) {
                            result = stringObj.getString("en");
                        }

                        // break regardless, found
                        break;
                    }
                } catch (Exception e) {
                    // can throw exceptions
                }
            }
        }

        return result;
    }


    /**
     * skipEnglish turns off the "en" fallback. For language "fr" and an entry with only "en", the
     * result is "" when skipEnglish is true and the English text when it is false.
     */
    public static String getString(String entryName, boolean skipEnglish) {

        String result = "";

        if (Branding.stringsOld != null) {
            if (Branding.stringsOld.has(entryName)) {
                try {
                    JSONObject stringObj = Branding.stringsOld.getJSONObject(entryName);

                    String language = Lib.getLanguage();

                    // map Android Chinese locale codes to script codes
                    if (language.equals("zh-rCN")) {
                        language = "zh-Hans";
                    }
                    if (language.equals("zh-rTW")) {
                        language = "zh-Hant";
                    }

                    if (stringObj.has(language)) {
                        result = stringObj.getString(language);
                    }
                    else if (!skipEnglish && stringObj.has("en")) {
                        result = stringObj.getString("en");
                    }
                } catch (Exception e) {
                }
            }
        }

        else if (Branding.stringsNew != null) {
            for (int x = 0; x < Branding.stringsNew.length(); ++x) {
                try {
                    JSONObject jsonObj = Branding.stringsNew.getJSONObject(x);

                    if (jsonObj.has(entryName)) {
                        JSONObject stringObj = jsonObj.getJSONObject(entryName);

                        String language = Lib.getLanguage();

                        // map Android Chinese locale codes to script codes
                        if (language.equals("zh-rCN")) {
                            language = "zh-Hans";
                        }
                        if (language.equals("zh-rTW")) {
                            language = "zh-Hant";
                        }

                        if (stringObj.has(language)) {
                            result = stringObj.getString(language);
                        }
                        else if (!skipEnglish && stringObj.has("en")) {
                            result = stringObj.getString("en");
                        }

                        // break regardless, found
                        break;
                    }
                } catch (Exception e) {
                    // can throw exceptions
                }
            }
        }

        return result;
    }
}
