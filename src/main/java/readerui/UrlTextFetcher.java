package readerui;

import android.os.AsyncTask;

import com.lorrirex.android.voicereader.AcattsandroidVoiceReader;

import garmedor.util.AppUtils;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * Fetches a web address shared to the reader and replaces the text box content (the address) with
 * the text of the page. An address without a scheme is fetched over http. On failure the address
 * stays in the text box.
 */
public final class UrlTextFetcher extends AsyncTask<String, Void, String> {
    public final AcattsandroidVoiceReader reader;

    public UrlTextFetcher(AcattsandroidVoiceReader reader) {
        this.reader = reader;
    }

    @Override
    protected final String doInBackground(String... urls) {
        String url = urls[0].trim();
        if (!url.contains("://")) {
            url = "http://" + url;
        }
        try {
            Document document = Jsoup.connect(url).timeout(15000).get();
            return document.body() != null ? document.body().text() : document.text();
        } catch (Exception e) {
            AppUtils.writeLog("acapelavoices-voicereader", "url text fetch failed : " + e.toString());
            return null;
        }
    }

    @Override
    protected final void onPostExecute(String text) {
        if (text != null && !text.contentEquals("")) {
            reader.textBox.setText(text);
        }
    }
}
