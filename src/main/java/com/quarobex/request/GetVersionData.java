/*
 * Fetches an XML document with an HTTP GET and copies six named node values into a new
 * VersionData, parsing versioncode as an int.
 */
package com.quarobex.request;

import com.quarobex.utils.UtilHttps;
import com.quarobex.utils.VersionData;
import com.zxe.lib.android.utils.UtilGetData;

import java.io.InputStream;

import org.w3c.dom.Element;

/**
 * 自动更新，处理XML
 *
 */
public class GetVersionData {

    public VersionData getDataFromUrl(String urlStr) {
        VersionData versionData = new VersionData();
        try {

            UtilHttps uh = new UtilHttps();
            InputStream is = uh.getISByGet(urlStr);
            Element element = UtilHttps.getElementByIS(is);

            versionData.setVersionCode(Integer.parseInt(UtilGetData.getNodeValue(element,
                    "versioncode")));
            versionData.setVersionName(UtilGetData.getNodeValue(element, "versionname"));
            versionData.setUpdateTime(UtilGetData.getNodeValue(element, "updatetime"));
            versionData.setDownloadUrl(UtilGetData.getNodeValue(element, "downloadurl"));
            versionData.setIpurl(UtilGetData.getNodeValue(element, "ipurl"));
            versionData.setMessage(UtilGetData.getNodeValue(element, "updateinfo"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionData;
    }


}
