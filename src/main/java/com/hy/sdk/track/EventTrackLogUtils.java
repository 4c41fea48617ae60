/*
 * Keeps one plain-text event log file per day in the app's external files folder and appends
 * entries to it on a background thread. init must run first: it deletes log files three or more
 * days old, then points mFile at today's file and creates it if missing. writeLog later appends
 * each entry to that file, one task at a time, in call order.
 */
package com.hy.sdk.track;

import android.content.Context;
import android.icu.text.SimpleDateFormat;
import android.icu.util.Calendar;

import com.hy.sdk.inner.HYUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EventTrackLogUtils {
    private static EventTrackLogUtils INSTANCE;
    private Context mContext;
    private File mFile;
    /**
     * One worker thread, so appends never overlap, reach the file in submission order and run off
     * the caller's thread.
     */
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();
    public static EventTrackLogUtils getInstance(){
        if(INSTANCE == null) {
            INSTANCE = new EventTrackLogUtils();
        }
        return INSTANCE;
    }

    public void init(Context context){
        mContext = context;
        File path = context.getExternalFilesDir(null);
        // Without external storage there is no folder for the files, and nothing is written.
        if (path == null) {
            return;
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        String nowDateStr = simpleDateFormat.format(new Date());
        for(File file : path.listFiles()) {
            if(file.getName().startsWith("event_track_log_") && file.getName().endsWith(".txt")) {
                // The name prefix is 16 characters long, so characters 16 to 23 are the
                // eight-digit yyyyMMdd date.
                String dateString = file.getName().substring(16, 24);
                try {
                    Date fileDate = simpleDateFormat.parse(dateString);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(fileDate);
                    // A file goes once its date plus three days is in the past: one dated three
                    // days before today passes that point at today's midnight and is deleted,
                    // while one dated two days back is kept until tomorrow.
                    calendar.add(Calendar.DATE, 3);
                    if(calendar.getTime().before(new Date())){
                        file.delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The file is named for the day init runs, so entries keep going to it after midnight
        // until init runs again.
        mFile = new File(path, "event_track_log_" + nowDateStr + ".txt");
        HYUtils.getInstance().hyLog("log_file_path:" + mFile);
        try {
            if(!mFile.exists()) {
                mFile.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void writeLog(String log){
        executorService.execute(()-> {
            try {
                // Append mode, so each entry is added after the existing content. The writer is
                // closed even when the write fails.
                try (OutputStreamWriter outputStreamWriter = new OutputStreamWriter(new FileOutputStream(mFile, true), StandardCharsets.UTF_8)) {
                    outputStreamWriter.write(log);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }
}
