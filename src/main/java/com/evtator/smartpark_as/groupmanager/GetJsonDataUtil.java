/*
 * Reads an asset file line by line into one string, dropping the line breaks. On an IOException it
 * prints the trace and returns whatever was read, possibly nothing.
 */
package com.evtator.smartpark_as.groupmanager;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class GetJsonDataUtil {

    public String getJson(Context context, String fileName) {

        StringBuilder sb = new StringBuilder();
        AssetManager am = context.getAssets();
        // try-with-resources closes the reader, and the asset stream with it, even on failure.
        try (BufferedReader br = new BufferedReader(new InputStreamReader(am.open(fileName)))) {
            String line = null;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return sb.toString();

    }
}
