package app.tts.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Base64;

import androidx.activity.PathHelpers;
import androidx.fragment.app.PathJoiner;

import com.lorrirex.android.acapelavoices;
import com.lorrirex.android.tts.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import broadcast.BroadcastHelper;
import garmedor.util.AppUtils;

/**
 * The voices' shared helpers: the voicelist file, voice folders and their version marker, language
 * codes, the engine reload broadcast, zip, dictionary .inf reading and the purchase signature check.
 * Paths are under the voices folder, {@code <external files dir>/acapelavoices} (legacy external
 * storage below API 29); a voice is the folder named after its id, its installed version is the
 * first line of the {@code version} file inside it.
 */
public abstract class VoiceUtils {

    /** Set by checkVoiceVersion: the installed version equals the one asked for. */
    public static boolean voiceVersionOk;
    /** Set by checkVoiceVersion: the installed version has another major number (update mandatory). */
    public static boolean voiceVersionMismatch;

    /**
     * The app's public licence key (base64 X.509) that purchase signatures are checked against.
     * The first commit holds none, so every purchase check refuses.
     */
    private static final String PUBLIC_KEY = "";

    private static final String TAG = "acapelavoices-voiceutils";

    protected VoiceUtils() {
    }

    protected VoiceUtils(int kind) {
    }

    private static String voicesDir() {
        acapelavoices app = acapelavoices.instance;
        int sdk = Build.VERSION.SDK_INT;
        return PathJoiner.join(sdk >= Build.VERSION_CODES.Q ? PathHelpers.externalFilesDir(app, null, null) : PathHelpers.legacyStorageRoot(), "/acapelavoices");
    }

    /**
     * True when the voice folder is installed. Also sets voiceVersionOk (installed version equals
     * version) and voiceVersionMismatch (installed version has another major number); an installed
     * voice with neither flag has an update available.
     */
    public static boolean checkVoiceVersion(String voiceId, String version) {
        voiceVersionOk = false;
        voiceVersionMismatch = false;
        if (voiceId == null || !new File(voicesDir(), voiceId).isDirectory()) return false;

        String installed = getVoiceVersion(voiceId);
        if (installed.length() > 0 && version != null) {
            voiceVersionOk = installed.equals(version.trim());
            voiceVersionMismatch = !voiceVersionOk && !majorOf(installed).equals(majorOf(version.trim()));
        }
        return true;
    }

    private static String majorOf(String version) {
        int dot = version.indexOf('.');
        return dot < 0 ? version : version.substring(0, dot);
    }

    /** The installed version of a voice folder, "" when it has none. */
    public static String getVoiceVersion(String voiceFolder) {
        String[] lines = readLines(voicesDir() + "/" + voiceFolder + "/version");
        return lines == null || lines.length == 0 ? "" : lines[0].trim();
    }

    public static void writeVoiceVersion(String voice, String version) {
        try {
            FileWriter writer = new FileWriter(new File(new File(voicesDir(), voice), "version"), false);
            try {
                writer.write(version);
            } finally {
                writer.close();
            }
        } catch (IOException e) {
            AppUtils.writeLog(TAG, "writeVoiceVersion failed : " + e);
        }
    }

    /** Deletes a file, or a folder with all it holds; true when it is gone. */
    public static boolean deleteFileOrFolder(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) deleteFileOrFolder(child);
        }
        return file.delete() || !file.exists();
    }

    /** The first line of the voicelist file (the current voice) split on "-", null when there is none. */
    public static String[] readVoiceNameParts(String voicelistPath) {
        String[] lines = readLines(voicelistPath);
        if (lines == null || lines.length == 0) return null;
        return lines[0].split("-");
    }

    /** The non-empty lines of a text file, null when it cannot be read. */
    public static String[] readLines(String path) {
        ArrayList<String> lines = new ArrayList<>();
        try {
            BufferedReader reader = new BufferedReader(new FileReader(path));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.trim().length() > 0) lines.add(line.trim());
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            return null;
        }
        return lines.toArray(new String[0]);
    }

    /** Makes line the first line of the file (the current voice), keeping every other line once. */
    public static void addLineUnique(String path, String line) {
        LinkedHashSet<String> lines = new LinkedHashSet<>();
        lines.add(line);
        String[] old = readLines(path);
        if (old != null) lines.addAll(Arrays.asList(old));
        StringBuilder text = new StringBuilder();
        for (String each : lines) text.append(each).append("\n");
        try {
            FileWriter writer = new FileWriter(path, false);
            try {
                writer.write(text.toString());
            } finally {
                writer.close();
            }
        } catch (IOException e) {
            AppUtils.writeLog(TAG, "addLineUnique failed : " + e);
        }
    }

    /** A language code such as "en_us" or "en-US" as the voicelist's "eng-USA"; "" without a country. */
    public static String toIsoLanguageTag(String lang) {
        Locale locale = toLocale(lang);
        if (locale == null || locale.getCountry().length() == 0) return "";
        String language;
        String country;
        try {
            language = locale.getISO3Language();
        } catch (MissingResourceException e) {
            language = locale.getLanguage();
        }
        try {
            country = locale.getISO3Country();
        } catch (MissingResourceException e) {
            country = locale.getCountry();
        }
        return language + "-" + country.toUpperCase(Locale.ENGLISH);
    }

    /** The display name, in the device language, of a code such as "eng-USA" or "en_us". */
    public static String getLocalizedLanguageName(Context context, String lang) {
        Locale locale = toLocale(lang);
        return locale == null ? "" : locale.getDisplayName();
    }

    /** The flag drawable ("drawable/<ll>_<cc>") of a code such as "eng-USA", the empty flag when there is none. */
    public static Drawable getLanguageDrawable(Context context, String lang) {
        Locale locale = toLocale(lang);
        int id = 0;
        if (locale != null) {
            String name = locale.getLanguage() + "_" + locale.getCountry().toLowerCase(Locale.ENGLISH);
            id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        }
        return context.getResources().getDrawable(id != 0 ? id : R.drawable.emptyflag);
    }

    /** Parses "eng-USA", "en_us", "en-US" (2 or 3 letter parts) into a 2-letter Locale; null for null. */
    private static Locale toLocale(String code) {
        if (code == null || code.trim().length() == 0) return null;
        String[] parts = code.trim().split("[-_]");
        String language = parts[0].toLowerCase(Locale.ENGLISH);
        if (language.length() == 3) {
            for (String iso : Locale.getISOLanguages()) {
                if (new Locale(iso).getISO3Language().equals(language)) {
                    language = iso;
                    break;
                }
            }
        }
        String country = parts.length > 1 ? parts[1].toUpperCase(Locale.ENGLISH) : "";
        if (country.length() == 3) {
            for (String iso : Locale.getISOCountries()) {
                if (new Locale("", iso).getISO3Country().equals(country)) {
                    country = iso;
                    break;
                }
            }
        }
        return new Locale(language, country);
    }

    private static final String[][] SAMPLE_TEXTS = {
            {"en", "Hello, this is the voice you selected. I can read your texts aloud."},
            {"fr", "Bonjour, voici la voix que vous avez choisie. Je peux lire vos textes à voix haute."},
            {"de", "Hallo, das ist die Stimme, die Sie gewählt haben. Ich kann Ihre Texte vorlesen."},
            {"es", "Hola, esta es la voz que ha elegido. Puedo leer sus textos en voz alta."},
            {"it", "Ciao, questa è la voce che hai scelto. Posso leggere i tuoi testi ad alta voce."},
            {"nl", "Hallo, dit is de stem die u hebt gekozen. Ik kan uw teksten voorlezen."},
            {"pt", "Olá, esta é a voz que escolheu. Posso ler os seus textos em voz alta."},
            {"sv", "Hej, det här är rösten du har valt. Jag kan läsa upp dina texter."},
    };

    /** The sample sentence for a language code ("eng-USA", "en_us", "en-US"); English by default. */
    public static String getVoiceSampleText(String lang) {
        Locale locale = toLocale(lang);
        String language = locale == null ? "en" : locale.getLanguage();
        for (String[] sample : SAMPLE_TEXTS) {
            if (sample[0].equals(language)) return sample[1];
        }
        return SAMPLE_TEXTS[0][1];
    }

    /** Asks the engine to reload its voices, settings and user dictionaries. */
    public static void sendForceReloadBroadcast(Context context) {
        context.getSharedPreferences("ACA_UNIQUE_ID", Context.MODE_PRIVATE).edit().putBoolean("ACA_VOICE_RELOAD", true).commit();
        BroadcastHelper.getInstance(context).sendBroadcast(new Intent("com.lorrirex.android.FORCE_RELOAD_VOICE_NOTIFICATION"));
    }

    /** Deletes the voice folders whose id the list does not give rights "1" or "2"; userdicos stays. */
    public static void removeUnownedVoiceFolders(List<HashMap<String, String>> voiceList) {
        String[] folders = listSubdirectories(new File(voicesDir()));
        if (folders == null) return;
        for (String folder : folders) {
            if (folder.equals("userdicos")) continue;
            boolean owned = false;
            for (HashMap<String, String> voice : voiceList) {
                String rights = voice.get("rights");
                if (folder.equalsIgnoreCase(voice.get("id")) && ("1".equals(rights) || "2".equals(rights))) {
                    owned = true;
                    break;
                }
            }
            if (!owned) {
                AppUtils.writeLog(TAG, "voice folder not owned - delete " + folder);
                deleteFileOrFolder(new File(voicesDir(), folder));
            }
        }
    }

    /**
     * In every .bnx file under the folder, the full preprocessing lines (those naming "prep_full")
     * are uncommented when fullPrepro is on and commented out with "#" when it is off.
     */
    public static void toggleBnxComments(File folder, boolean fullPrepro) {
        File[] files = folder.listFiles();
        if (files == null) return;
        for (File file : files) {
            if (file.isDirectory()) {
                toggleBnxComments(file, fullPrepro);
            } else if (file.getName().toLowerCase(Locale.ENGLISH).endsWith(".bnx")) {
                String[] lines = readAllLines(file);
                if (lines == null) continue;
                StringBuilder text = new StringBuilder();
                for (String line : lines) {
                    if (line.contains("prep_full")) {
                        String bare = line.replaceFirst("^\\s*#+\\s*", "");
                        line = fullPrepro ? bare : "#" + bare;
                    }
                    text.append(line).append("\r\n");
                }
                try {
                    FileWriter writer = new FileWriter(file, false);
                    try {
                        writer.write(text.toString());
                    } finally {
                        writer.close();
                    }
                } catch (IOException e) {
                    AppUtils.writeLog(TAG, "toggleBnxComments failed : " + e);
                }
            }
        }
    }

    private static String[] readAllLines(File file) {
        ArrayList<String> lines = new ArrayList<>();
        try {
            BufferedReader reader = new BufferedReader(new FileReader(file));
            try {
                String line;
                while ((line = reader.readLine()) != null) lines.add(line);
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            return null;
        }
        return lines.toArray(new String[0]);
    }

    /** Names of the sub-folders, null when the folder cannot be listed. */
    public static String[] listSubdirectories(File folder) {
        File[] children = folder.listFiles();
        if (children == null) return null;
        ArrayList<String> names = new ArrayList<>();
        for (File child : children) {
            if (child.isDirectory()) names.add(child.getName());
        }
        return names.toArray(new String[0]);
    }

    /** Size of a file or folder in KB. */
    public static long folderSize(File folder) {
        return byteSize(folder) / 1024;
    }

    private static long byteSize(File file) {
        File[] children = file.listFiles();
        if (children == null) return file.length();
        long size = 0;
        for (File child : children) size += byteSize(child);
        return size;
    }

    /** The voice data file name of a voice id, e.g. "heather_ns.bvcu". */
    public static String getVoiceFileName(String voiceId) {
        return voiceId.toLowerCase(Locale.ENGLISH) + "_ns.bvcu";
    }

    /** Adds folder's files to the zip recursively, named relative to root. */
    public static void addFolderToZip(File root, File folder, ZipOutputStream zip) throws IOException {
        File[] children = folder.listFiles();
        if (children == null) return;
        String rootPath = root.getAbsolutePath();
        for (File child : children) {
            if (child.isDirectory()) {
                addFolderToZip(root, child, zip);
                continue;
            }
            zip.putNextEntry(new ZipEntry(child.getAbsolutePath().substring(rootPath.length() + 1)));
            InputStream in = new FileInputStream(child);
            try {
                copy(in, zip);
            } finally {
                in.close();
            }
            zip.closeEntry();
        }
    }

    /** Extracts the zip into destDir. */
    public static void unzip(String zipPath, String destDir) throws IOException {
        File dest = new File(destDir);
        dest.mkdirs();
        ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath));
        try {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File out = new File(dest, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                OutputStream os = new FileOutputStream(out);
                try {
                    copy(zip, os);
                } finally {
                    os.close();
                }
            }
        } finally {
            zip.close();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
    }

    /** The ISO entry ("ISO=...") of a dictionary .inf file, "" when absent. */
    public static String readIsoCode(String infPath) {
        return readInfValue(infPath, "ISO");
    }

    /** The code page entry ("CODEPAGE=...") of a dictionary .inf file, "" when absent. */
    public static String readCodepage(String infPath) {
        return readInfValue(infPath, "CODEPAGE");
    }

    private static String readInfValue(String infPath, String key) {
        String[] lines = readLines(infPath);
        if (lines == null) return "";
        for (String line : lines) {
            int eq = line.indexOf('=');
            if (eq > 0 && line.substring(0, eq).trim().equalsIgnoreCase(key)) return line.substring(eq + 1).trim();
        }
        return "";
    }

    /** RSA SHA1 check of a purchase's JSON against its base64 signature with the app's licence key. */
    public static boolean verifyPurchase(String json, String signature) {
        if (PUBLIC_KEY.length() == 0 || json == null || signature == null) {
            AppUtils.writeLog(TAG, "purchase not verified : no licence key or data");
            return false;
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(json.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            AppUtils.writeLog(TAG, "purchase not verified : " + e);
            return false;
        }
    }

    public static void addSuppressedException(Throwable target, Throwable suppressed) {
        target.addSuppressed(suppressed);
    }
}
