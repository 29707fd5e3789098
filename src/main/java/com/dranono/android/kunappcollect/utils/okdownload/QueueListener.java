/*
 * Receives the download callbacks for the queue. Of these, only progress does any work: it stores
 * each task's total length through TagUtil. bind holds one view holder, record, directory and
 * context at a time, replacing the previous set. clearBoundHolder drops them again.
 */
package com.dranono.android.kunappcollect.utils.okdownload;

import android.content.Context;
import android.util.SparseArray;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.liulishuo.okdownload.core.listener.DownloadListener1;
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist;
import com.dranono.android.kunappcollect.adapter.RecyclerViewHolder;
import com.dranono.android.kunappcollect.record.OfflineMapRecord;

public class QueueListener extends DownloadListener1 {

    private static final String TAG = "QueueListener";

    private RecyclerViewHolder holder;

    private OfflineMapRecord item;
    private String Directory;
    private Context context;

    private SparseArray<RecyclerViewHolder> holderMap = new SparseArray<>();

    void resetInfo(DownloadTask task, RecyclerViewHolder holder) {
    }


    /**
     * A new call overwrites the previous binding, and QueueController.bind ignores its position
     * argument.
     */
    void bind(RecyclerViewHolder holder, OfflineMapRecord item, String Directory, Context context) {

        this.context = context;

        this.holder = holder;
        this.item = item;
        this.Directory = Directory;
    }

    @Override
    public void taskStart(DownloadTask task, Listener1Assist.Listener1Model model) {
    }


    @Override
    public void connected(final DownloadTask task, int blockCount, long currentOffset, long totalLength) {
    }

    @Override
    public void progress(final DownloadTask task, long currentOffset, long totalLength) {

        // This runs on every progress callback, so the stored total is refreshed repeatedly rather
        // than once per task.
        TagUtil.saveTotal(task, totalLength);

    }


    @Override
    public void retry(DownloadTask task, ResumeFailedCause cause) {
    }


    @Override
    public void taskEnd(DownloadTask task, EndCause cause, Exception realCause, Listener1Assist.Listener1Model model) {
    }


    /**
     * Clearing these references lets the holder and context be released once the list no longer
     * shows them.
     */
    public void clearBoundHolder() {
        holderMap.clear();
        holder = null;
        item = null;
        context = null;
    }

}
