package com.pridalor.nm.util;

import android.content.Context;

import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;
import com.pridalor.nm.helper.Branding;

/**
 * S3 access for PDFUtil, InstagramUtil and UploadPictureHelper. The bucket (Globals.BUCKET_NAME)
 * comes from the server's AwsConfiguration; its objects are reached under the server host,
 * at {Branding.hostStr}/s3/{bucket}/{key}. Clients are built on each call so a changed host is
 * used at once. AWSMobileClient must be initialized before a transfer starts.
 */
public class AWSUtil {
    private static final String S3_PATH = "/s3";

    public static AmazonS3Client getS3Client(Context context) {
        AmazonS3Client s3Client = new AmazonS3Client(AWSMobileClient.getInstance());
        s3Client.setEndpoint(getEndpoint());
        return s3Client;
    }

    public static TransferUtility getTransferUtility(Context context) {
        return TransferUtility.builder()
                .context(context.getApplicationContext())
                .s3Client(getS3Client(context))
                .build();
    }

    private static String getEndpoint() {
        String host = Branding.hostStr == null ? "" : Branding.hostStr.trim();
        while (host.endsWith("/")) {
            host = host.substring(0, host.length() - 1);
        }
        return host + S3_PATH;
    }
}
