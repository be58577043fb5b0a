// Stand-in for the AWS SDK's AmazonS3Client (Cognito and S3 can't be had): the bucket's objects are read and written
// with plain HTTP GET/PUT at {endpoint}/{bucket}/{key}, the endpoint being the setting the app passes (the backend
// stand-in serves the bucket there). Guest access needs an initialized AWSMobileClient.
package com.amazonaws.services.s3;

import com.amazonaws.mobile.client.AWSMobileClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AmazonS3Client {
    private final AWSMobileClient credentialsProvider;
    private String endpoint;

    public AmazonS3Client(AWSMobileClient credentialsProvider) {
        this.credentialsProvider = credentialsProvider;
    }

    public void setEndpoint(String endpoint) {
        String e = endpoint == null ? null : endpoint.trim();
        while (e != null && e.endsWith("/")) {
            e = e.substring(0, e.length() - 1);
        }
        this.endpoint = e;
    }

    public String getEndpoint() {
        return endpoint;
    }

    /**
     * The HTTP address of an object; each path segment of the key is URL-encoded.
     */
    public String getResourceUrl(String bucketName, String key) {
        if (endpoint == null || endpoint.isEmpty()) {
            throw new IllegalStateException("No S3 endpoint is set.");
        }
        StringBuilder sb = new StringBuilder(endpoint).append('/').append(encode(bucketName));
        for (String segment : key.split("/", -1)) {
            sb.append('/').append(encode(segment));
        }
        return sb.toString();
    }

    /**
     * Throws when the credentials provider cannot give guest access yet.
     */
    public void checkCredentials() {
        if (credentialsProvider == null || !credentialsProvider.isInitialized()) {
            throw new IllegalStateException("AWSMobileClient is not initialized.");
        }
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
