/*
 * Binds FileSplitModel entries to rows that show a file name and a readable size. The list is kept
 * by reference: JoinActivity fills and sorts that same list and then calls notifyDataSetChanged.
 */
package com.gmail.ttea.studio.fsj;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class FileSplitsAdapter extends RecyclerView.Adapter<FileSplitsAdapter.ViewHolder>{

    /**
     * Never copied here, so changes the owner makes to this list show up after the next notify
     * call.
     */
    private List<FileSplitModel> fileSplitModels;
    private Context context;

    public FileSplitsAdapter(Context context, List<FileSplitModel> fileSplitModels){
        this.context = context;
        this.fileSplitModels = fileSplitModels;
    }

    @Override
    public int getItemCount() {
        return fileSplitModels.size();
    }

    @Override
    public void onBindViewHolder(@NonNull FileSplitsAdapter.ViewHolder holder, int position) {
        // The row view is tagged with its model, so code that holds only the view can get the part
        // it shows.
        holder.itemView.setTag(fileSplitModels.get(position));

        FileSplitModel model = fileSplitModels.get(position);

        holder.tvFileName.setText(model.getFileName());

        // The length is turned into text such as "1.5 KB" by FsjHelper.getReadableFileSize.
        String readableFileSize = FsjHelper.getReadableFileSize(model.getFileLength());
        holder.tvFileLength.setText(readableFileSize);
    }

    @NonNull
    @Override
    public FileSplitsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater layoutInflater = LayoutInflater.from(context);

        View view = layoutInflater.inflate(R.layout.layout_splits_row, parent, false);

        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        public TextView tvFileName;
        public TextView tvFileLength;

        public ViewHolder(View itemView) {
            super(itemView);

            tvFileName = itemView.findViewById(R.id.tv_splits_file_name);
            tvFileLength = itemView.findViewById(R.id.tv_splits_file_length);
        }
    }
}
