/*
 * Callback reporting whether the URL served a calendar and the downloaded file, or null.
 */
package com.pridalor.nm.view.web.listener;

import java.io.File;

public interface GetCalendarFileIfExistsListener {

    void onFileDownloaded(boolean fileExists, File file);

}
