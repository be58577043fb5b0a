/*
 * Static lookups over a country map keyed by country abbreviation, where each value is an object
 * holding a Name and a States array whose entries hold Name and Abbr. Callers pass the same
 * JSONObject to every method. The methods convert between abbreviations and display names and
 * build sorted name lists. Each method catches every exception, prints the stack trace and returns
 * what it has so far: an empty string, or a partly built list.
 */
package com.pridalor.nm.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class Country {


    /**
     * Collects every country Name, sorts the names ignoring case, then moves the name of the entry
     * whose key equals selectedCountry to the front. For names Canada, austria and Brazil with
     * Canada's key selected, the sort gives austria, Brazil, Canada and the move gives Canada,
     * austria, Brazil.
     */
    public static ArrayList<String> getCountryNameStrings(JSONObject countryMap, String selectedCountry) {
        ArrayList<String> retVal = new ArrayList<>();

        try {

            int idx = 0;
            int selectedIdx = -1;
            String selectedCountryName = "";

            for (Iterator iter = countryMap.keys(); iter.hasNext(); ) {
                String key = (String) iter.next();
                JSONObject countryJObj = (JSONObject) countryMap.get(key);

                String countryName = (String) countryJObj.get("Name");
                retVal.add(countryName);

                // Only the name is used later; selectedIdx just records that a match was found.
                if(key.equals(selectedCountry))
                {
                    selectedIdx = idx;
                    selectedCountryName = countryName;
                }

                idx++;
            }

            Collections.sort(retVal, String.CASE_INSENSITIVE_ORDER);

            // Move the selected country to the top of the sorted list
            if(selectedIdx >= 0)
            {
                // remove(Object) drops the first equal string, so if two countries share this name
                // only one copy moves to the top.
                retVal.remove(selectedCountryName);
                retVal.add(0, selectedCountryName);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return retVal;
    }


    /**
     * Scans keys in the map's iteration order and returns the first key whose Name equals country
     * exactly, case included. Returns an empty string when none matches.
     */
    public static String getCountryAbbrFromName(String country, JSONObject countryMap)
    {
        String retVal = "";

        try {
            for (Iterator iter = countryMap.keys(); iter.hasNext(); ) {
                String key = (String) iter.next();
                JSONObject countryJObj = (JSONObject) countryMap.get(key);

                String countryName = (String) countryJObj.get("Name");

                if(countryName.equals(country)) {
                    retVal = key;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return retVal;
    }

    /**
     * Direct lookup by key; an unknown abbreviation or a missing Name makes the getter throw,
     * which is caught and yields an empty string.
     */
    public static String getCountryNameFromAbbr(String country, JSONObject countryArr) {
        String retVal  = "";

        try {

            JSONObject c = countryArr.getJSONObject(country);

            retVal = c.getString("Name");

        } catch (Exception e) {
            e.printStackTrace();
        }


        return retVal;
    }


    /**
     * Lists one country's state names, sorted ignoring case, leaving out names that are empty or
     * only whitespace.
     */
    public static ArrayList<String> getStateNameStrings(String countryAbbr, JSONObject countryMap) {
        ArrayList<String> retVal = new ArrayList<>();

        try {

            JSONObject countryJObj = (JSONObject) countryMap.get(countryAbbr);
            JSONArray stateArray = countryJObj.getJSONArray("States");

            for (int i = 0; i < stateArray.length(); i++) {

                JSONObject stateObj = stateArray.getJSONObject(i);

                if (stateObj == null) {
                    continue;
                }

                String name = stateObj.getString("Name");

                if(!name.trim().isEmpty()) {
                    retVal.add(name);
                }
            }

            Collections.sort(retVal, String.CASE_INSENSITIVE_ORDER);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return retVal;
    }


    /**
     * Returns the Name of the first state whose Abbr equals stateAbbr exactly, or an empty string
     * if the country, its States or a match is missing.
     */
    public static String getStateNameFromAbbr(String countryAbbr, String stateAbbr, JSONObject countryMap)
    {
        String retVal = "";

        try {

            JSONObject countryJObj =  (JSONObject) countryMap.get(countryAbbr);
            JSONArray stateArray = countryJObj.getJSONArray("States");

            for (int i = 0; i < stateArray.length(); i++) {

                JSONObject stateObj = stateArray.getJSONObject(i);

                if(stateObj == null)
                {
                    continue;
                }

                String state = stateObj.getString("Abbr");
                if(state.equals(stateAbbr))
                {
                    retVal = stateObj.getString("Name");
                    break;
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }


        return retVal;
    }


    /**
     * Reverse of getStateNameFromAbbr: finds the first state whose Name equals stateName exactly
     * and returns its Abbr, or an empty string.
     */
    public static String getStateAbbrFromName(String countryAbbr, String stateName, JSONObject countryMap)
    {
        String retVal = "";

        try {

            JSONObject countryJObj =  (JSONObject) countryMap.get(countryAbbr);
            JSONArray stateArray = countryJObj.getJSONArray("States");

            for (int i = 0; i < stateArray.length(); i++) {

                JSONObject stateObj = stateArray.getJSONObject(i);

                if(stateObj == null)
                {
                    continue;
                }

                String stateN = stateObj.getString("Name");
                if(stateN.equals(stateName))
                {
                    retVal = stateObj.getString("Abbr");
                    break;
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }


        return retVal;
    }



}
