/*
 * Builds a catalog of syllabuses, classes, subjects and modules in memory, then writes it out for
 * the Firestore and Storage servers the tests run against. Builder calls add documents to four
 * named collections; for modules they also write the encrypted file under a per-catalog temporary
 * directory. use() then serialises the collections to a temporary JSON file and publishes both
 * paths as system properties, so documents added after use() are not seen. reset() clears those
 * properties.
 */
package in.norlavia.learningappofficial;

import android.util.Base64;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A test's own catalog: documents for the Firestore stand-in and module files for the Storage
 * stand-in, written to temporary files that the stand-ins' settings then point at.
 * Call {@link #reset()} after each test.
 */
public final class TestCatalog {
    public static final String BUCKET = "gs://test-bucket/";

    /**
     * Insertion order keeps the four collections in a fixed order in the JSON; each maps a
     * collection name to its documents.
     */
    private final Map<String, List<Map<String, Object>>> collections = new LinkedHashMap<>();
    private final File storage;

    public TestCatalog() throws IOException {
        storage = Files.createTempDirectory("storage").toFile();
        // Creating all four up front writes empty collections as empty lists; add only accepts
        // these names.
        for (String name : new String[]{"syllabusList", "classesList", "subjectsList", "modulesList"}) {
            collections.put(name, new ArrayList<>());
        }
    }

    public TestCatalog syllabus(String id, String title, long order) {
        return add("syllabusList", doc(id, title, order, "classes", "Class of " + title));
    }

    /** prices like "6 months: #499" */
    public TestCatalog classOf(String syllabusId, String id, String title, long order, String... prices) {
        return add("classesList", doc(id, title, order, "syllabusId", syllabusId, "pricing", Arrays.asList(prices)));
    }

    public TestCatalog subject(String syllabusId, String classId, String id, String title, long order) {
        return add("subjectsList", doc(id, title, order, "syllabusId", syllabusId, "classId", classId));
    }

    /** A module whose stored file is the given content, encrypted as the app expects. */
    public TestCatalog module(String syllabusId, String classId, String subjectId, String id, String title, long order,
                              byte[] content) throws Exception {
        byte[] file = encrypt(content);
        File stored = new File(storage, "modules/" + id);
        stored.getParentFile().mkdirs();
        Files.write(stored.toPath(), file);
        // The hash and fileSize describe the stored encrypted bytes, not the plain content: 100
        // content bytes give a 132-byte file.
        String md5 = Base64.encodeToString(MessageDigest.getInstance("MD5").digest(file), Base64.NO_WRAP);
        return add("modulesList", doc(id, title, order, "syllabusId", syllabusId, "classId", classId,
                "subjectId", subjectId, "videoLink", BUCKET + "modules/" + id, "md5Hash", md5, "fileSize", file.length));
    }

    /** Writes the documents and points the stand-ins at them. */
    public TestCatalog use() throws IOException {
        File data = File.createTempFile("catalog", ".json");
        // The JSON is one object mapping each collection name to its list of documents.
        Files.write(data.toPath(), new Gson().toJson(collections).getBytes("UTF-8"));
        System.setProperty("firestore.data", data.getPath());
        System.setProperty("storage.root", storage.getPath());
        return this;
    }

    public File storedFile(String path) {
        return new File(storage, path);
    }

    public static void reset() {
        System.clearProperty("firestore.data");
        System.clearProperty("storage.root");
        System.clearProperty("appupdater.latest");
    }

    /** The app's module file format: a 16-byte IV, a 16-byte key, then the AES/CTR ciphertext. */
    public static byte[] encrypt(byte[] content) throws Exception {
        // IV and key follow from the index alone, so the same content always gives the same file
        // bytes.
        byte[] iv = new byte[16];
        byte[] key = new byte[16];
        for (int i = 0; i < 16; i++) {
            iv[i] = (byte) (i * 7 + 1);
            key[i] = (byte) (i * 13 + 5);
        }
        Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(content);
        // CTR needs no padding, so the ciphertext is as long as the content and the file is 32
        // bytes longer.
        byte[] file = new byte[32 + encrypted.length];
        System.arraycopy(iv, 0, file, 0, 16);
        System.arraycopy(key, 0, file, 16, 16);
        System.arraycopy(encrypted, 0, file, 32, encrypted.length);
        return file;
    }

    private TestCatalog add(String collection, Map<String, Object> doc) {
        collections.get(collection).add(doc);
        return this;
    }

    /**
     * The extra arguments are key-value pairs, a String key and then its value; an odd count runs
     * past the end of the array.
     */
    private static Map<String, Object> doc(String id, String title, long order, Object... more) {
        Map<String, Object> doc = new HashMap<>();
        doc.put("id", id);
        doc.put("title", title);
        doc.put("descr", title + " description");
        doc.put("thumbPath", BUCKET + "thumbs/" + id + ".png");
        doc.put("itemOrder", order);
        for (int i = 0; i < more.length; i += 2) {
            doc.put((String) more[i], more[i + 1]);
        }
        return doc;
    }
}
