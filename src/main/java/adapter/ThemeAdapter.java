/*
 * Backs a RecyclerView grid of themes. Each row inflates item_theme_grid, shows the theme's item
 * name and has Glide load its small image URL, center-cropped, into the thumbnail. A row tap hands
 * that row's theme to the registered ThemeClickListener. The list is kept by reference, so later
 * changes to it show only after the caller notifies the adapter. pause and resume stop and restart
 * the Glide requests tied to the same context the rows load with.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.eltaria.flash.colorphone.fast.callerscreen.R;
import com.eltaria.flash.colorphone.fast.callerscreen.call_bean.ThemesBeanCall;

import java.util.List;

/**
 * The theme grid adapter: thumbnail and name per theme; a tap goes to the click listener.
 */
public class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.ThemeHolder> {

    private final Context context;
    /**
     * Kept as given. A null list counts as empty in getItemCount, so no row is ever bound.
     */
    private final List<ThemesBeanCall> themes;
    /**
     * May stay null, and taps are then ignored. It is read at tap time, so a listener set after
     * binding still applies.
     */
    private ThemeClickListener mOnServerTypeThemeClickListener;

    public ThemeAdapter(Context context, List<ThemesBeanCall> themes) {
        this.context = context;
        this.themes = themes;
    }

    public void setmOnServerTypeThemeClickListener(ThemeClickListener listener) {
        this.mOnServerTypeThemeClickListener = listener;
    }

    /**
     * Stops the thumbnail loads of this adapter's context.
     */
    public void pause() {
        Glide.with(context).pauseRequests();
    }

    /**
     * Counterpart of pause: restarts the requests paused for this same context.
     */
    public void resume() {
        Glide.with(context).resumeRequests();
    }

    @NonNull
    @Override
    public ThemeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_theme_grid, parent, false);
        return new ThemeHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ThemeHolder holder, int position) {
        // Captured as final so the click handler passes the theme bound here.
        final ThemesBeanCall theme = themes.get(position);
        holder.name.setText(theme.getItem_name());
        // Glide ties the request to this ImageView, so a recycled row's earlier load is replaced
        // rather than landing in the wrong row.
        Glide.with(context).load(theme.getSmall_image_url()).centerCrop().into(holder.thumbnail);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnServerTypeThemeClickListener != null) {
                    mOnServerTypeThemeClickListener.onThemeClick(theme);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return themes == null ? 0 : themes.size();
    }

    public interface ThemeClickListener {
        void onThemeClick(ThemesBeanCall theme);
    }

    static class ThemeHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;
        final TextView name;

        ThemeHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.iv);
            name = itemView.findViewById(R.id.item_name);
        }
    }
}
