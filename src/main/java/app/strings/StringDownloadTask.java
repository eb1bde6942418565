/*
 * Runnable that fetches one locale's strings.xml, caches it at string/<locale>/strings.xml under
 * the download root, and feeds its summary texts to the Translator through StringsXmlHandler. The
 * Last-Modified header is stored in SharedPreferences under locale + "version". The body is
 * written to disk only when that header is present and differs from the stored value. Afterwards
 * the cached file, if it exists, is parsed whether or not a download happened, so an earlier copy
 * still loads when the request fails. run blocks on a synchronous OkHttp call, so it belongs on a
 * worker thread.
 */
package app.strings;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import config.DownloadPaths;
import translate.Translator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.xml.sax.SAXException;

/**
 * Downloads a locale's strings.xml, keeps it on disk and parses it into the Translator. Does
 * nothing when url is null.
 */
public class StringDownloadTask implements Runnable {
    private Context context;
    private String locale;
    private String url;

    public StringDownloadTask(Context context, String url, String locale) {
        this.url = url;
        this.context = context;
        this.locale = locale;
    }

    /**
     * Builds root/string/locale/strings.xml under the download folder, creating missing
     * directories and an empty file. Returns null without a download folder. The file is returned
     * even if creating it failed, so callers check exists().
     */
    private File prepareStringsFile() {
        String basePath = DownloadPaths.getRootDir(this.context);
        if (basePath != null) {
            // mkdir creates one level only, so each of the three levels is made in turn. Its
            // result is ignored; a failure shows up later as a missing file.
            File file = new File(basePath + File.separator + "string" + File.separator);
            if (!file.exists()) {
                file.mkdir();
            }
            // A child name starting with a separator still resolves under the parent, because File
            // turns it into a relative path.
            File file2 = new File(file, File.separator + this.locale);
            if (!file2.exists()) {
                file2.mkdir();
            }
            File file3 = new File(file2, File.separator + "strings.xml");
            if (!file3.exists()) {
                try {
                    file3.createNewFile();
                } catch (IOException e) {
                    Log.e("DownloadStringRunnable", "" + e.getMessage());
                }
            }
            return file3;
        }
        return null;
    }

    /**
     * Parses the stream with a SAX parser and always closes it, even after a parse error. Errors
     * are only logged, so any entries handed to the Translator before a failure stay there.
     */
    private void parseStrings(InputStream inputStream) {
        if (inputStream == null) {
            return;
        }
        try {
            // Each parse gets a new handler; the texts go to the app's Translator.
            SAXParserFactory.newInstance().newSAXParser().parse(inputStream, new StringsXmlHandler(Translator.getInstance(this.context, Boolean.FALSE)));
        } catch (SAXException e) {
            Log.e("DownloadStringRunnable", "SAXException  " + e.getMessage());
        } catch (ParserConfigurationException e) {
            Log.e("DownloadStringRunnable", "ParserConfigurationException  " + e.getMessage());
        } catch (IOException e) {
            Log.e("DownloadStringRunnable", "IOException   " + e.getMessage());
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                Log.e("DownloadStringRunnable", "" + e.getMessage());
            }
        }
    }

    @Override // java.lang.Runnable
    public void run() {
        if (this.url != null) {
            // A new client is built on every run; nothing is shared between tasks.
            OkHttpClient client = new OkHttpClient.Builder().build();
            Request request = new Request.Builder().url(this.url).build();
            // The file is prepared before the request, so an empty cache file exists even when the
            // network call then fails.
            File stringsFile = prepareStringsFile();
            InputStream inputStream = null;
            Response response = null;
            try {
                response = client.newCall(request).execute();
                // OkHttp header lookup ignores case, so a "Last-Modified" header is found. A
                // missing header yields null.
                String lastModified = response.header("last-modified", null);
                Context context = this.context;
                SharedPreferences sharedPreferences = null;
                String savedVersion = null;
                if (context != null) {
                    // Mode 0 is private mode. The preferences file is named after the package, and
                    // the key is the locale followed by "version".
                    sharedPreferences = context.getSharedPreferences(context.getPackageName(), 0);
                    savedVersion = sharedPreferences.getString(this.locale + "version", null);
                }
                // Copies only for a new, non-null version. For example, saved "A" and header "A"
                // skips the copy; header "B" copies and stores "B". A missing header never copies,
                // and the cached file is parsed as is.
                if (!(lastModified == null || lastModified.equals(savedVersion))) {
                    // The new version is saved after the body is copied.
                    ResponseBody body = response.body();
                    inputStream = body != null ? body.byteStream() : null;
                    // If the cache file is missing or there is no download folder, the body stream
                    // is not copied. It stays in inputStream and is parsed straight from the
                    // network below.
                    if (inputStream != null && stringsFile != null && stringsFile.exists()) {
                        FileOutputStream fileOutputStream = new FileOutputStream(stringsFile);
                        try {
                            // Copies in 1024-byte chunks until read returns -1, the end of the
                            // stream.
                            byte[] buffer = new byte[1024];
                            while (true) {
                                int read = inputStream.read(buffer);
                                if (read != -1) {
                                    fileOutputStream.write(buffer, 0, read);
                                } else {
                                    break;
                                }
                            }
                        } finally {
                            // The output is closed even when a read throws. That exception then
                            // jumps to the catch below, skipping the version save.
                            fileOutputStream.close();
                        }
                    }
                    // Reached only when the copy finished without throwing, so a failed copy keeps
                    // the old version and the next run downloads again.
                    if (sharedPreferences != null) {
                        sharedPreferences.edit().putString(this.locale + "version", lastModified).apply();
                    }
                }
            } catch (Exception e) {
                // Any failure, network or disk, is logged and the task falls through to parsing
                // whatever is cached.
                Log.e("DownloadStringRunnable", "" + e.getMessage());
            }
            if (stringsFile != null && stringsFile.exists()) {
                try {
                    // The cached file takes precedence over the body stream. Dropping the body
                    // reference is fine because response.close releases it below. An empty file
                    // that was never filled makes the parse fail with a logged SAXException.
                    inputStream = new FileInputStream(stringsFile);
                } catch (Exception e) {
                    Log.e("DownloadStringRunnable", "" + e.getMessage());
                }
            }
            if (inputStream != null) {
                parseStrings(inputStream);
            }
            // The response is closed only after parsing, since the body stream may have been
            // parsed directly and closing first would cut it off.
            if (response != null) {
                response.close();
            }
        }
    }
}
