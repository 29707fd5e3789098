/*
 * Shows each LoadFile's title and progress in a row with a progress bar. onBindViewHolder is not
 * overridden here: the holder's setData reads its item from the list by its own adapter position.
 * The list reference is kept as given, so changed LoadFile values appear once a row is rebound.
 */
package com.dranono.android.kunappcollect.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.entity.LoadFile;

import java.util.List;

public class LoadFileAdapter extends BaseAdapter<LoadFileAdapter.DownloadFileViewHolder> {

    private List<LoadFile> loadFiles;

    public LoadFileAdapter(List<LoadFile> loadFiles) {
        this.loadFiles = loadFiles;
    }

    @Override
    public DownloadFileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DownloadFileViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_load_file_status, parent, false));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be built before any files exist.
        return loadFiles == null ? 0 : loadFiles.size();
    }

    public class DownloadFileViewHolder extends BaseViewHolder implements View.OnClickListener {
        private TextView mTvResult;
        private ProgressBar mPbProgress;

        public DownloadFileViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            mTvResult = itemView.findViewById(R.id.tv_result);
            mPbProgress = itemView.findViewById(R.id.pb_progress);
        }

        @Override
        public void setData() {
            // getAdapterPosition is valid only while the holder is bound; if it gives -1 the get
            // call throws.
            LoadFile loadFile = loadFiles.get(getAdapterPosition());
            mTvResult.setText(loadFile.getTitle());
            mPbProgress.setProgress(loadFile.getProgress());
        }

        @Override
        public void onClick(View v) {
        }
    }
}
