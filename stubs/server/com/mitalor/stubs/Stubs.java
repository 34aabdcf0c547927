// Launcher of the stand-ins for the app's REST backend (Backend) and its S3 buckets (S3Stub), on
// the addresses of the app's own settings in src/main/res/values/config.xml.
package com.mitalor.stubs;

import org.jclouds.blobstore.BlobStore;
import org.jclouds.blobstore.domain.Blob;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Starts the backend stand-in on api_base_url and the S3 stand-in on bucket_endpoint, with the
 * bucket keys of config.xml, read from the working directory (the project root). Tests call
 * start() and read what the stand-ins hold through the other static methods. Robolectric loads
 * test classes anew in each of its sandboxes, so these methods run on the copy of this class the
 * system class loader holds: the stand-ins start once per JVM and every test sees the same ones.
 */
public final class Stubs {

    private static final String CONFIG = "src/main/res/values/config.xml";

    private static Backend backend;
    private static BlobStore blobStore;

    private Stubs() {
    }

    /**
     * Starts both stand-ins, the first time it is called in this JVM.
     */
    public static synchronized void start() throws Exception {
        if (inSandbox()) {
            inSystemLoader("start");
            return;
        }
        if (backend == null) {
            // Libraries that look up services through the thread's class loader (jclouds, Jetty)
            // must see this loader's classes, not a Robolectric sandbox's.
            ClassLoader caller = Thread.currentThread().getContextClassLoader();
            Thread.currentThread().setContextClassLoader(Stubs.class.getClassLoader());
            Map<String, String> config = new HashMap<>();
            NodeList strings = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new File(CONFIG)).getElementsByTagName("string");
            for (int i = 0; i < strings.getLength(); i++) {
                Element string = (Element) strings.item(i);
                config.put(string.getAttribute("name"), string.getTextContent().trim());
            }
            blobStore = S3Stub.start(URI.create(config.get("bucket_endpoint")),
                    config.get("bucket_access_key"), config.get("bucket_secret_key"));
            backend = Backend.start(config.get("api_base_url"), config.get("bucket_endpoint"));
            Thread.currentThread().setContextClassLoader(caller);
        }
    }

    /**
     * The OTP last sent to phone and not yet used, or null: what the user reads from the SMS.
     */
    public static String otpOf(String phone) throws Exception {
        return inSandbox() ? (String) inSystemLoader("otpOf", phone) : backend.otpOf(phone);
    }

    /**
     * What the app reported, in order: each request's fields, with "userId" when it came signed
     * in. kind is one of pushTokens (firebaseRegToken), locations, notificationsReceived,
     * notificationsOpened and drumRollContacts (contacts and storyId).
     */
    @SuppressWarnings("unchecked")
    public static List<Map<String, String>> recorded(String kind) throws Exception {
        return inSandbox() ? (List<Map<String, String>>) inSystemLoader("recorded", kind) : backend.recorded(kind);
    }

    /**
     * The content of key in bucket, or null if nothing was uploaded there.
     */
    public static byte[] uploaded(String bucket, String key) throws Exception {
        if (inSandbox()) {
            return (byte[]) inSystemLoader("uploaded", bucket, key);
        }
        Blob blob = blobStore.getBlob(bucket, key);
        if (blob == null) {
            return null;
        }
        try (InputStream in = blob.getPayload().openStream()) {
            return in.readAllBytes();
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Stand-ins running; OTP codes are printed here as they are sent.");
    }

    private static boolean inSandbox() {
        return Stubs.class.getClassLoader() != ClassLoader.getSystemClassLoader();
    }

    private static Object inSystemLoader(String method, String... args) throws Exception {
        Class<?>[] types = new Class<?>[args.length];
        Arrays.fill(types, String.class);
        return ClassLoader.getSystemClassLoader().loadClass(Stubs.class.getName())
                .getMethod(method, types).invoke(null, (Object[]) args);
    }
}
