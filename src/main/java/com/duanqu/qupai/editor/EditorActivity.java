/*
 * Edits a recorded project whose file Uri comes from the launching intent. It loads the project
 * and wires buttons for back, next, dubbing and new text, plus a skin slider that sets the
 * project's beautifier. Font, sticker pack and MV theme lists are fetched on background threads
 * and shown as buttons; picking one downloads it if its directory is missing, then applies it.
 * Overlays enter _Overlays and the overlay layer through the OverlayController callbacks, and
 * saving rebuilds the project's overlays from them before dubbing or rendering. A first-run guide
 * leads the first overlay through the timeline.
 */
package com.duanqu.qupai.editor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;

import com.duanqu.qupai.asset.DownloadManager;
import com.duanqu.qupai.beautyskin.BeautySkinTool;
import com.duanqu.qupai.bean.DIYOverlaySpecies;
import com.duanqu.qupai.bean.DynamicImage;
import com.duanqu.qupai.bean.ResourceItem;
import com.duanqu.qupai.bean.VideoEditBean;
import com.duanqu.qupai.editor.dubbing.DubbingActivity;
import com.duanqu.qupai.face.faceplusplus.FaceDetectClient;
import com.duanqu.qupai.project.DIYOverlayDescriptor;
import com.duanqu.qupai.project.Project;
import com.duanqu.qupai.project.jackson.ProjectMarshaller;
import com.duanqu.qupai.recorder.R;
import com.duanqu.qupai.recorder.RenderProgressActivity;
import com.duanqu.qupai.sdk.utils.http.HttpClient;
import com.duanqu.qupai.stage.resource.SkinBeatifier;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The editor between recording and rendering: stickers and texts over the video with their time
 * spans, fonts, sticker packs and MV themes from the SDK's resource host, skin smoothing, the
 * dubbing screen, and a first-run guide. Its next step writes the project and renders it.
 */
public class EditorActivity extends com.duanqu.qupai.VideoActivity
        implements DynamicImageController.OverlayController, DynamicImageController.DIYOverlayGuide {

    /**
     * Request codes that let onActivityResult tell a finished render from a finished dubbing.
     */
    private static final int REQUEST_RENDER = 1;
    private static final int REQUEST_DUBBING = 2;
    /**
     * Set on the editor's first opening; the guide runs only while this flag is unset in the
     * "qupai" preferences.
     */
    private static final String PREF_GUIDE = "qupai.editor.diy_guide";

    /**
     * The project file: read in onCreate, rewritten by saveProject, and read again after dubbing.
     */
    private File _File;
    private Project _Project;
    private TimelineBar _Timeline;
    private TrackLineView _TrackLine;
    private ViewGroup _OverlayLayer;
    private final FaceDetectClient _FaceClient = new FaceDetectClient();
    /**
     * Overlays in creation order, kept in step with the views in _OverlayLayer by
     * createDIYOverlayView and removeDynamicImage.
     */
    private final List<DynamicImageController> _Overlays = new ArrayList<>();
    private final EditorDownloadManager _Downloads = new EditorDownloadManager();
    /**
     * Path of the last font picked. It stays null until a font is picked and is given to texts
     * added afterwards.
     */
    private String _Font;
    private GuideDIYMaskMeditor _GuideMask;
    /**
     * True while the first-run guide runs. New overlays get this activity as their guide only
     * while it holds, and onEditBarCompleted clears it.
     */
    private boolean _Guiding;
    /**
     * Tip dialogs kept so dismissTip can close them.
     */
    private DialogFragment _TabTip;
    private DialogFragment _BatchTip;

    /**
     * The Uri must point at the project file, since onCreate reads its path.
     */
    public static void launch(Activity activity, int requestCode, Uri project) {
        activity.startActivityForResult(new Intent(activity, EditorActivity.class).setData(project), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qupai_editor);
        _File = new File(getIntent().getData().getPath());
        _Project = new ProjectMarshaller().unmarshall(_File);
        // Gives the project its own file as well as its contents.
        _Project.setFile(_File);

        _OverlayLayer = (ViewGroup) findViewById(R.id.qupai_editor_overlays);
        _TrackLine = (TrackLineView) findViewById(R.id.qupai_editor_trackline);
        // Duration in ms from nanoseconds, kept at least 1 so a zero-length project still gets a
        // positive duration; for example, 8,500,000,000 ns gives 8500.
        _Timeline = new TimelineBar((ViewGroup) findViewById(R.id.qupai_editor_timeline),
                Math.max(1, _Project.getDurationNano() / 1000000));

        findViewById(R.id.qupai_btn_editor_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.qupai_btn_editor_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextStep();
            }
        });
        findViewById(R.id.qupai_btn_editor_dubbing).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saved first because the dubbing screen is handed the file; its result is read
                // back from the same file in onActivityResult.
                saveProject();
                startActivityForResult(new Intent(EditorActivity.this, DubbingActivity.class)
                        .setData(Uri.fromFile(_File)), REQUEST_DUBBING);
            }
        });
        findViewById(R.id.qupai_btn_editor_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addText();
            }
        });
        ((SeekBar) findViewById(R.id.qupai_editor_skin)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Progress 0 removes the beautifier. Any other value is mapped by BeautySkinTool
                // to a level and a radius.
                _Project.setSkinBeautifier(progress == 0 ? null : new SkinBeatifier(
                        BeautySkinTool.getBeautyLevel(progress), BeautySkinTool.getBeautyRadius(progress)));
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });

        // The three lists load at the same time, and each fills its own container whenever its
        // reply arrives, in any order.
        loadResources("font", R.id.qupai_editor_fonts);
        loadResources("paster", R.id.qupai_editor_pasters);
        loadResources("mv", R.id.qupai_editor_mvs);

        _GuideMask = new GuideDIYMaskMeditor(findViewById(R.id.qupai_editor_root));
        SharedPreferences prefs = getSharedPreferences("qupai", MODE_PRIVATE);
        if (!prefs.getBoolean(PREF_GUIDE, false)) {
            // Written before the guide shows, so leaving the editor partway through the guide does
            // not bring it back.
            prefs.edit().putBoolean(PREF_GUIDE, true).apply();
            _Guiding = true;
            _GuideMask.showGuideMask();
            final View tabs = findViewById(R.id.qupai_editor_tabs);
            // Posted so the tab bar is laid out before getTop and getHeight are read to place the
            // tip.
            tabs.post(new Runnable() {
                @Override
                public void run() {
                    _TabTip = DynamicEditVideoTabTip.newInstance(tabs.getTop(), 1, tabs.getHeight(),
                            getString(R.string.qupai_diy_guide_tip_tab));
                    _TabTip.show(getFragmentManager(), "tab_tip");
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A finished render passes its result straight on to this editor's caller and closes the
        // editor.
        if (requestCode == REQUEST_RENDER && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        } else if (requestCode == REQUEST_DUBBING && resultCode == RESULT_OK) {
            // Only the dubbing is taken from the reread file, and the in-memory project keeps
            // everything else; rendering then starts at once.
            _Project.setDubbing(new ProjectMarshaller().unmarshall(_File).getDubbing());
            nextStep();
        }
    }

    /** Keeps the overlays in the project and renders it. */
    private void nextStep() {
        saveProject();
        RenderProgressActivity.launch(this, REQUEST_RENDER, Uri.fromFile(_File), RenderProgressActivity.RENDER_MODE_EXPORT);
    }

    private void saveProject() {
        // Runs the same completion as the 3 s timer, so no overlay is saved in the middle of an
        // edit.
        _CompleteEdits.run();
        // The list is rebuilt from scratch on each save, so removed overlays drop out.
        _Project.getDIYOverlays().clear();
        for (DynamicImageController overlay : new ArrayList<>(_Overlays)) {
            // Text overlays with nothing typed are left out of the project.
            if (overlay.isTextOnlyEmpty()) {
                continue;
            }
            DIYOverlayDescriptor d = new DIYOverlayDescriptor();
            // A sticker's uri is the directory that holds its content path; a text-only overlay
            // gets null.
            d.uri = overlay.isTextOnly() ? null : new File(overlay.getContentUri()).getParent();
            d.transform = overlay.getTransform();
            d.text = overlay.getText().toString();
            d.textColor = overlay.getTextColor();
            d.textStrokeColor = overlay.getTextStrokeColor();
            d.start = overlay.getStartTime();
            d.end = overlay.getEndTime();
            d.textWidth = overlay.getContentWidth();
            d.textHeight = overlay.getContentHeight();
            _Project.getDIYOverlays().add(d);
        }
        // Written back to the same file that onCreate read.
        new ProjectMarshaller().marshall(_Project, _File);
    }

    private void addText() {
        // Type 0 is a text overlay on the 640-wide canvas: a 400 x 120 box centred at (320, 320),
        // size 40, lasting two seconds, with no animation blocks.
        DynamicImage text = new DynamicImage();
        text.type = 0;
        text.n = "text_sample";
        text.w = 400;
        text.h = 120;
        text.x = 320;
        text.y = 320;
        text.tSize = 40;
        text.tFont = _Font;
        text.du = 2;
        text.timeArry = new ArrayList<>();
        // The guide callbacks go in only while the first-run guide runs. The content path is null
        // because a text has no sticker file.
        new DynamicImageController(_TrackLine, _Timeline, this, _FaceClient, _Guiding ? this : null, text, (String) null, _Tracker);
    }

    private void addSticker(File pack) {
        try {
            // Unknown keys in config.json are ignored, so configs with extra fields still load.
            ObjectMapper mapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            // A pack's sticker sits in its 0 subdirectory as config.json with content.mkv beside
            // it.
            DynamicImage sticker = mapper.readValue(new File(pack, "0/config.json"), DynamicImage.class);
            new DynamicImageController(_TrackLine, _Timeline, this, _FaceClient, _Guiding ? this : null, sticker,
                    new File(pack, "0/content.mkv").getPath(), _Tracker);
        } catch (IOException e) {
            // A missing or unreadable config is only logged, and no overlay is added.
            Log.e("EditorActivity", "sticker read failure", e);
        }
    }

    // ---------------------------------------------------------------- resources

    private File getResourceDir(String type, long id) {
        // For type font and id 12 this gives <files>/qupai/font/12. The existence of this
        // directory is what counts as downloaded.
        return new File(getFilesDir(), "qupai/" + type + "/" + id);
    }

    /** The list comes from the resource host off the main thread; each item becomes a button. */
    private void loadResources(final String type, final int container) {
        // A separate thread because Android forbids network calls on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpClient client = new HttpClient();
                client.setLoadListenner(new HttpClient.LoadListenner() {
                    @Override
                    public void onLoadError(int event, Object param) {
                        Log.e("EditorActivity", "resource list failure: " + type);
                    }

                    @Override
                    public void onLoadEnd(final Object message, int cursor) {
                        // Views may only be changed on the main thread, so the buttons are built
                        // there.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The reply is taken as the text of a JSON array of items with id,
                                // name, icon and url.
                                showResources(type, (String) message, (ViewGroup) findViewById(container));
                            }
                        });
                    }
                });
                // The list query names the resource type: font, paster or mv.
                client.get("action=list&type=" + type);
            }
        }).start();
    }

    private void showResources(final String type, String json, ViewGroup container) {
        try {
            JSONArray items = new JSONArray(json);
            for (int i = 0; i < items.length(); i++) {
                // Each button keeps its own item, which is read again on click.
                final JSONObject item = items.getJSONObject(i);
                Button button = new Button(this);
                button.setText(item.getString("name"));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            onResourceClick(type, item, v);
                        } catch (JSONException e) {
                            Log.e("EditorActivity", "bad resource", e);
                        }
                    }
                });
                container.addView(button);
            }
        } catch (JSONException e) {
            Log.e("EditorActivity", "bad resource list", e);
        }
    }

    private void onResourceClick(String type, JSONObject json, final View view) throws JSONException {
        // The same id always maps to the same directory, so a second click on a downloaded item
        // skips the download.
        final File dir = getResourceDir(type, json.getLong("id"));
        if ("paster".equals(type)) {
            // The pack is already unpacked, so the sticker is added at once.
            if (dir.isDirectory()) {
                addSticker(dir);
                return;
            }
            final DIYOverlaySpecies species = new DIYOverlaySpecies();
            species.id = json.getLong("id");
            species.name = json.getString("name");
            species.icon = json.getString("icon");
            species.url = json.getString("url");
            JSONArray preview = json.getJSONArray("preview");
            // Only the first two preview pictures are used. A list with fewer throws
            // JSONException, which the button's click handler logs.
            species.preview = new String[]{preview.getString(0), preview.getString(1)};
            DownloadPasterDialog dialog = DownloadPasterDialog.newInstance(species.preview, R.string.qupai_download_immediately);
            dialog.setOnImmediatelyDownloadClickListener(new DownloadPasterDialog.OnImmediatelyDownloadClick() {
                @Override
                public void onImmediatelyDownloadClick() {
                    // Set on each confirmation, this is the manager's single pack listener; it
                    // adds the sticker from the target directory when the unpacking ends.
                    _Downloads.setListener(new DownloadManager.DownloadCategoryListener() {
                        @Override
                        public void onDownloadStart(DIYOverlaySpecies species) {
                        }

                        @Override
                        public void onDownloadCompleted(DIYOverlaySpecies species, boolean failed) {
                            addSticker(dir);
                        }

                        @Override
                        public void onDownloadFailed(DIYOverlaySpecies species) {
                        }
                    });
                    // The target directory is where the pack is unpacked, so addSticker finds it
                    // there afterwards.
                    _Downloads.downloadPasterCategory(null, species, EditorActivity.this, dir.getPath());
                }
            });
            dialog.show(getFragmentManager(), "paster_download");
            return;
        }

        final ResourceItem item = new ResourceItem();
        item.id = json.getLong("id");
        item.name = json.getString("name");
        item.icon = json.getString("icon");
        item.url = json.getString("url");
        final boolean font = "font".equals(type);
        // Shared by both download branches below; a completed download applies the resource
        // exactly as a local hit does.
        final DownloadManager.ResourceDownloadListener listener = new DownloadManager.ResourceDownloadListener() {
            @Override
            public void onDownloadStart(ResourceItem item) {
            }

            @Override
            public void onDownloadCompleted(ResourceItem item) {
                useResource(font, dir, view);
            }

            @Override
            public void onDownloadFailed(ResourceItem item) {
            }
        };
        // An existing directory is used at once. Fonts ask first through a dialog, while MV themes
        // download without asking.
        if (dir.isDirectory()) {
            useResource(font, dir, view);
        } else if (font) {
            DownloadFontDialog dialog = DownloadFontDialog.newInstance(new VideoEditBean(item.name, item.icon));
            dialog.setOnImmediatelyDownloadClickListener(new DownloadFontDialog.OnDownloadClick() {
                @Override
                public void onDownloadClick(VideoEditBean data) {
                    _Downloads.downloadResourcesItem(EditorActivity.this, item, view, dir.getPath(), listener, null, null);
                }

                @Override
                public void onCancelClick() {
                }
            });
            dialog.show(getFragmentManager(), "font_download");
        } else {
            _Downloads.downloadResourcesItem(this, item, view, dir.getPath(), listener, null, null);
        }
    }

    /** A font is used by the texts added after it; an MV theme by the render. */
    private void useResource(boolean font, File dir, View view) {
        // The button's siblings form its list, and only the picked button is marked selected.
        ViewGroup list = (ViewGroup) view.getParent();
        for (int i = 0; i < list.getChildCount(); i++) {
            list.getChildAt(i).setSelected(list.getChildAt(i) == view);
        }
        if (font) {
            // The font file is expected as font.ttf at the top of the unpacked directory.
            _Font = new File(dir, "font.ttf").getPath();
        } else {
            // The MV theme is set as the path of theme.json in the unpacked directory.
            _Project.setMV(new File(dir, "theme.json").getPath());
        }
    }

    // ---------------------------------------------------------------- OverlayController

    @Override
    public void createDIYOverlayView(View view) {
        // The view's tag is its controller, which keeps _Overlays and the layer's children in
        // step.
        _Overlays.add((DynamicImageController) view.getTag());
        _OverlayLayer.addView(view);
    }

    @Override
    public void removeDynamicImage(View view) {
        _Overlays.remove(view.getTag());
        _OverlayLayer.removeView(view);
    }

    @Override
    public void onSeekToNextPosition(float time) {
        // The time is truncated to a whole number for the timeline's progress.
        _Timeline.setProgress((long) time);
    }

    /** A tap off the content ends the overlay's edit; a tap on a finished overlay opens it again. */
    @Override
    public void onSingleTapUp(MotionEvent e, DynamicImageController overlay, boolean shouldDrag) {
        // A tap on the content of an overlay still being edited changes nothing.
        if (overlay.isEditCompleted()) {
            overlay.editTimeStart();
        } else if (!shouldDrag) {
            overlay.editTimeCompleted();
        }
    }

    /** Open edits end 3 s after the last touch. */
    @Override
    public void resetEditCompleted() {
        // Removing first restarts the countdown, so only the last of several quick touches counts.
        _OverlayLayer.removeCallbacks(_CompleteEdits);
        _OverlayLayer.postDelayed(_CompleteEdits, 3000);
    }

    /**
     * Also run by saveProject and when the guide's timeline tip is dismissed. It loops over a
     * copy, so changes to _Overlays during the loop do not disturb it.
     */
    private final Runnable _CompleteEdits = new Runnable() {
        @Override
        public void run() {
            for (DynamicImageController overlay : new ArrayList<>(_Overlays)) {
                if (!overlay.isEditCompleted()) {
                    overlay.editTimeCompleted();
                }
            }
        }
    };

    /** The overlay being typed is the one hidden for the dialog. */
    @Override
    public void showTextEditDialog(Bundle bundle) {
        DynamicImageController found = null;
        // If several overlays are hidden, the last one in creation order is taken.
        for (DynamicImageController overlay : _Overlays) {
            if (!overlay.isVisible()) {
                found = overlay;
            }
        }
        final DynamicImageController overlay = found;
        final EditText input = new EditText(this);
        input.setHint(bundle.getString("hint"));
        DialogInterface.OnClickListener done = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // OK with empty input, or Cancel, keeps the old text. Either button ends the text
                // edit and shows the overlay again.
                if (which == DialogInterface.BUTTON_POSITIVE && input.length() > 0) {
                    overlay.setText(input.getText().toString());
                }
                overlay.setTextEditCompleted(true);
                overlay.setVisibility(View.VISIBLE);
                // Only an overlay that has text starts the 3 s auto-completion.
                if (!overlay.isTextOnlyEmpty()) {
                    resetEditCompleted();
                }
                if (_Guiding) {
                    hideGuideMask();
                }
            }
        };
        // Not cancelable, so the dialog can only close through a button, and both buttons restore
        // the overlay.
        new AlertDialog.Builder(this).setView(input)
                .setPositiveButton(android.R.string.ok, done)
                .setNegativeButton(android.R.string.cancel, done)
                .setCancelable(false)
                .show();
    }

    @Override
    public long getTime() {
        return _Timeline.getProgress();
    }

    // ---------------------------------------------------------------- DIYOverlayGuide

    @Override
    public void dismissTip() {
        if (_TabTip != null) {
            // Allowing state loss lets this run after the activity has saved its state. Nulling
            // the fields makes a second call do nothing.
            _TabTip.dismissAllowingStateLoss();
            _TabTip = null;
        }
        if (_BatchTip != null) {
            _BatchTip.dismissAllowingStateLoss();
            _BatchTip = null;
        }
    }

    @Override
    public void hideGuideMask() {
        _GuideMask.hideGuideMask();
    }

    /** A new sticker: only the timeline is left to touch, and the tip points at it. */
    @Override
    public void startGuideTimeLine() {
        dismissTip();
        // The mask now leaves only the timeline open to touch.
        _GuideMask.showGuideMaskTimeline();
        View timeline = _Timeline.getView();
        // Placed by the top of the timeline's parent and the timeline's own height.
        DynamicChangeBatchTip tip = DynamicChangeBatchTip.newInstance(((View) timeline.getParent()).getTop(), 0, timeline.getHeight());
        tip.setmOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Closing the tip ends every open edit at once.
                _CompleteEdits.run();
            }
        });
        tip.show(getFragmentManager(), "batch_tip");
        _BatchTip = tip;
    }

    @Override
    public void onEditBarCompleted() {
        dismissTip();
        hideGuideMask();
        // Clearing _Guiding makes isGuideCompleted true, and overlays created afterwards get no
        // guide.
        _Guiding = false;
    }

    @Override
    public boolean isGuideCompleted() {
        return !_Guiding;
    }
}
