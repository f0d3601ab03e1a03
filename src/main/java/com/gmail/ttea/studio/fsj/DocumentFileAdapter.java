/*
 * Shows DocumentFile entries as RecyclerView rows with name, folder path, readable size and
 * last-modified date. Rows are read from the map by adapter position, so it must hold one entry
 * for each key from 0 to size()-1. Every view in a row, including the share button, sends its
 * click to one optional listener with the row position and the clicked view.
 */
package com.gmail.ttea.studio.fsj;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class DocumentFileAdapter extends RecyclerView.Adapter<DocumentFileAdapter.ViewHolder>{

    private Context mContext;
    /**
     * Keyed by row position: getItemCount uses size() while binding calls get(position), so the
     * keys must run from 0 with no gaps.
     */
    private HashMap<Integer, DocumentFile> mDocFiles;
    private OnRecyclerViewItemClickListener onRecyclerViewItemClickListener;

    public DocumentFileAdapter(Context context, HashMap<Integer, DocumentFile> docFiles){
        mContext = context;
        mDocFiles = docFiles;
    }

    @Override
    public int getItemCount() {
        return mDocFiles.size();
    }

    @Override
    public void onBindViewHolder(@NonNull DocumentFileAdapter.ViewHolder holder, int position) {
        String name = mDocFiles.get(position).getName();
        String path = mDocFiles.get(position).getUri().getPath();
        String size = FsjHelper.getReadableFileSize(mDocFiles.get(position).length());
        // The pattern gives an abbreviated month, the day and a four-digit year in the default
        // locale.
        String date = new SimpleDateFormat("MMM d, yyyy").format(new Date(mDocFiles.get(position).lastModified()));

        holder.tvFileName.setText(name);

        // Strips the file name from the end of the URI path so the path line shows only the
        // folder part.
        if (name != null && path.endsWith(name)) {
            // For example, path "/tree/x/docs/a.bin" with name "a.bin" becomes "/tree/x/docs/"; a
            // path that does not end with the name is shown unchanged.
            path = path.substring(0, path.length() - name.length());
        }
        holder.tvFilePath.setText(path);
        holder.tvFileSize.setText(size);
        holder.tvFileDate.setText(date);
    }

    @NonNull
    @Override
    public DocumentFileAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        View view = inflater.inflate(R.layout.layout_doc_file_row, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Optional; until it is set, or when it is set to null, row clicks do nothing.
     */
    public void setOnRecyclerViewItemClickListener(OnRecyclerViewItemClickListener onRecyclerViewItemClickListener) {
        this.onRecyclerViewItemClickListener = onRecyclerViewItemClickListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        public TextView tvFileName;
        public TextView tvFilePath;
        public TextView tvFileSize;
        public TextView tvFileDate;
        public ImageButton ibShare;

        public ViewHolder(View itemView) {
            super(itemView);
            tvFileName = itemView.findViewById(R.id.tv_rv_row_name);
            tvFilePath = itemView.findViewById(R.id.tv_rv_row_path);
            tvFileSize = itemView.findViewById(R.id.tv_rv_row_size);
            tvFileDate = itemView.findViewById(R.id.tv_rv_row_date);
            ibShare = itemView.findViewById(R.id.ib_rv_row_share);

            // All five views share one handler, so the listener must use the passed view to tell
            // the share button from the text fields.
            tvFileName.setOnClickListener(this);
            tvFilePath.setOnClickListener(this);
            tvFileSize.setOnClickListener(this);
            tvFileDate.setOnClickListener(this);
            ibShare.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can be RecyclerView.NO_POSITION after a data change that has not
            // been laid out yet; the listener receives it as is.
            if(onRecyclerViewItemClickListener != null)
                onRecyclerViewItemClickListener.onItemClick(getAdapterPosition(), view);
        }
    }
}
