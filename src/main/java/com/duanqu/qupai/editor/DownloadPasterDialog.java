/*
 * Shows a fixed-size modal overlay that previews a paster download with two sample images and a
 * button whose label comes from a string resource id. newInstance stores the URL array and the
 * label id in the fragment arguments, and onCreateView reads them back to load the images and
 * label the button. Pressing the button notifies OnImmediatelyDownloadClick and dismisses the
 * dialog. Cancelling by back press or outside touch goes instead to a separate
 * DialogInterface.OnCancelListener. Both listeners are plain fields and must be set again if the
 * fragment is recreated.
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

import com.duanqu.qupai.recorder.R;
import com.duanqu.qupai.uil.UILOptions;
import com.duanqu.qupai.utils.FontUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

public class DownloadPasterDialog extends DialogFragment
{

    public interface OnImmediatelyDownloadClick
    {
        void onImmediatelyDownloadClick();
    }

    /**
     * May be null; the button then only dismisses.
     */
    private OnImmediatelyDownloadClick listener;

    /**
     * Called only on cancellation, never from the dismiss() behind the button.
     */
    private DialogInterface.OnCancelListener cancelListener;

    private static final String KEY_URL = "url";
    private static final String KEY_TITLE = "title";

    /**
     * url needs at least two entries, because onCreateView reads indexes 0 and 1; title is a
     * string resource id, not text.
     */
    public static DownloadPasterDialog newInstance(String[] url, int title)
    {
        DownloadPasterDialog downloadPasterDialog = new DownloadPasterDialog();

        Bundle bundle = new Bundle();
        bundle.putStringArray(KEY_URL, url);
        bundle.putInt(KEY_TITLE, title);
        downloadPasterDialog.setArguments(bundle);
        return downloadPasterDialog;
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        this.cancelListener = listener;
    }

    public void setOnImmediatelyDownloadClickListener(OnImmediatelyDownloadClick listener)
    {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Set before the dialog is created so that the masked overlay theme takes effect.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Theme_Dialog_Overlay_Fullscreen_Mask);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (cancelListener != null) {
            cancelListener.onCancel(dialog);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Lets outside touches and the back key cancel the dialog, which reaches onCancel below.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = FontUtil.applyFontByInflate(getActivity(), R.layout.qupai_layout_overlay_example, container, false);

        TextView downloadImmediately = (TextView) v.findViewById(R.id.download_immediately);
        downloadImmediately.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (listener != null)
                {
                    listener.onImmediatelyDownloadClick();
                }
                dismiss();
            }
        });
        // setText(int) resolves the stored value as a string resource, so the value must be a
        // valid resource id.
        downloadImmediately.setText(getArguments().getInt(KEY_TITLE));


        ImageView leftImage = (ImageView) v.findViewById(R.id.image_left);
        ImageView rightImage = (ImageView)v.findViewById(R.id.image_right);

        String[] imgUrlArray = getArguments().getStringArray(KEY_URL);
        // Index 0 fills the left preview and index 1 the right one; any further entries are
        // ignored.
        ImageLoader.getInstance().displayImage(imgUrlArray[0], leftImage, UILOptions.LOCAL);
        ImageLoader.getInstance().displayImage(imgUrlArray[1], rightImage, UILOptions.LOCAL);

        return v;
    }

    @Override
    public void onResume() {
        Window window = getDialog().getWindow();
        // At density 2.0 this makes the window 570 by 390 px.
        window.setLayout((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 285, getResources().getDisplayMetrics()),
                (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 195, getResources().getDisplayMetrics()));
        super.onResume();
    }
}
