/*
 * Shows a fixed-size modal overlay that offers to download one font, described by a VideoEditBean
 * passed through the fragment arguments so that it survives recreation. onCreateView reads that
 * bean to show its icon and title, and it wires the download button. Pressing the button hands the
 * same bean to the registered OnDownloadClick and dismisses the dialog, while cancelling by back
 * press or outside touch reports onCancelClick instead. The listener is a plain field that is not
 * stored in the arguments, so a recreated fragment has none until the host sets it again.
 */
package com.duanqu.qupai.editor;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.duanqu.qupai.bean.VideoEditBean;
import com.duanqu.qupai.recorder.R;
import com.duanqu.qupai.uil.UILOptions;
import com.duanqu.qupai.utils.FontUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

public class DownloadFontDialog extends DialogFragment {
    /**
     * Bundle key under which newInstance stores the bean and onCreateView reads it back.
     */
    private static final String KEY_DATA = "data";

    public interface OnDownloadClick {
        void onDownloadClick(VideoEditBean data);

        void onCancelClick();
    }

    /**
     * May be null; the download button then only dismisses and no callback is made.
     */
    private OnDownloadClick listener;

    public static DownloadFontDialog newInstance(VideoEditBean data) {
        DownloadFontDialog downloadFontDialog = new DownloadFontDialog();

        Bundle bundle = new Bundle();
        // The bean goes into the Bundle as a Serializable, and the later casts to VideoEditBean
        // rely on this key holding exactly that type.
        bundle.putSerializable(KEY_DATA, data);
        downloadFontDialog.setArguments(bundle);

        return downloadFontDialog;
    }

    public void setOnImmediatelyDownloadClickListener(OnDownloadClick listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The style must be set here, before onCreateDialog builds the dialog, for the overlay
        // theme to apply.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Theme_Dialog_Overlay_Fullscreen_Mask);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Runs only on cancellation (back press or outside touch); the dismiss() from the download
        // button does not reach here, so one press never fires both callbacks.
        super.onCancel(dialog);
        if (listener != null) {
            listener.onCancelClick();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Both flags let the user cancel, which routes through onCancel above.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = FontUtil.applyFontByInflate(getActivity(), R.layout.qupai_layout_overlay_font_download, container, false);

        TextView downloadImmediately = (TextView)v.findViewById(R.id.download_immediately);

        downloadImmediately.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Reads the bean from the arguments again at click time rather than capturing
                    // the local below.
                    listener.onDownloadClick((VideoEditBean) getArguments().getSerializable(KEY_DATA));
                }

                dismiss();
            }
        });

        ImageView iconImg = (ImageView) v.findViewById(R.id.banner);
        TextView fontName = (TextView) v.findViewById(R.id.font_item_name);

        // A null bean would throw here when its icon URI is read, so newInstance needs a non-null
        // value.
        VideoEditBean data = (VideoEditBean) getArguments().getSerializable(KEY_DATA);
        ImageLoader.getInstance().displayImage(data.getIconURIString(), iconImg, UILOptions.LOCAL);
        fontName.setText(data.getTitle());

        return v;
    }

    @Override
    public void onResume() {
        Window window = getDialog().getWindow();
        // Converts the dp size to pixels for the current density; at density 2.0, for example, the
        // window becomes 630 by 500 px.
        window.setLayout((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 315, getResources().getDisplayMetrics()),
                (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, getResources().getDisplayMetrics()));
        super.onResume();
    }
}
