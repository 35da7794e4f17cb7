/*
 * Starts a background thread that reads pending MediaStat proof-of-play rows, retrying briefly
 * while the repository returns null. It adds audience data and serializes the rows to JSON. The
 * JSON goes to the page's postProofOfPlay through evaluateJS on the UI thread, and the rows are
 * deleted afterwards.
 */
package util;

import valbetro.easysignage.CommonMainActivity;
import valbetro.easysignage.shared;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.sentry.android.core.SentryLogcatAdapter;

import java.util.List;

import roomdb.MediaStat;

public class DbToJson {

    public static void generateData(final CommonMainActivity main) {
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        List<MediaStat> mdata = main.mRepository.getMediaStat();

                        int cnt = 0;
                        // At most five more reads, 100 ms apart. An empty list ends the loop at
                        // once and nothing is sent.
                        while (mdata == null && cnt < 5) {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            mdata = main.mRepository.getMediaStat();
                            cnt++;
                        }

                        if (mdata != null && mdata.size() > 0) {
                            // Add audience data to each proof-of-play entry
                            try {
                                // A failure is only logged, and the rows are still serialized and
                                // sent.
                                main.addAudienceToProofOfPlay(mdata);
                            } catch (Exception ex) {
                                SentryLogcatAdapter.e("xxxeasysignage", "proof of play audience aggregation failed: " + ex.getMessage());
                            }

                            // The TypeToken subclass captures the generic List<MediaStat> type for
                            // Gson.
                            java.lang.reflect.Type listType = new TypeToken<List<MediaStat>>() {}.getType();
                            // Escaped for the single-quoted script string it is placed in.
                            final String json = new Gson().toJson(mdata, listType).replace("\\", "\\\\").replace("'", "\\'");

                            // evaluateJS is called on the UI thread; the typeof guard keeps a page
                            // without postProofOfPlay from raising a ReferenceError.
                            shared.main.runOnUiThread(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            shared.main.evaluateJS("if (typeof postProofOfPlay === 'function') postProofOfPlay('" + json + "');");
                                        }
                                    }
                            );
                            // Handed over: the page has these rows now.
                            main.mRepository.deleteStats(mdata);

                            SentryLogcatAdapter.e("jsonccccccccccccccc", "jsonccccccccccc" + json);
                        }
                    }
                }
        ).start();
    }
}
