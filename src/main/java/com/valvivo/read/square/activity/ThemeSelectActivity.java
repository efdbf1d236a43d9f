/*
 * Lets the user pick one theme from the static SquareFragment2.themeList shown as a single-choice
 * list of titles. A row tap stores the matching Theme. Confirm posts it on the default EventBus as
 * an ACTION_POST_THEME AppEvent. Both buttons close the screen.
 */
package com.valvivo.read.square.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valvivo.read.R;
import com.valvivo.read.common.activity.BaseActivity;
import com.valvivo.read.common.entity.AppEvent;
import com.valvivo.read.square.entity.Theme;
import com.valvivo.read.square.fragment.SquareFragment2;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ThemeSelectActivity extends BaseActivity {

    @ViewInject(R.id.navigation_left_btn)
    ImageView leftButtonView;
    @ViewInject(R.id.navigation_title)
    TextView title;
    @ViewInject(R.id.lv_themeselect)
    ListView themeListView;

    private Theme selectedTheme;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_select);
        ViewUtils.inject(this);
        initViews();
    }

    private void initViews() {
        leftButtonView.setVisibility(View.VISIBLE);
        title.setText("选择主题");

        loadThemes();
    }

    private void loadThemes() {
        List<String> titleList = new ArrayList<>();
        // Reads the static list as it stands; when it is empty the list shows no rows and confirm
        // posts nothing.
        for (Theme theme : SquareFragment2.themeList) {
            titleList.add(theme.getTitle());
        }

        ArrayAdapter<String> listAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_single_choice, titleList);

        themeListView.setAdapter(listAdapter);
        themeListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        themeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes themeList directly, which holds because titles were
                // added in the same order from the same list.
                selectedTheme = SquareFragment2.themeList.get(position);
            }
        });
    }

    @OnClick({R.id.navigation_left_btn, R.id.tv_sure})
    public void onClick(View v) {
        // The back button has no case, so it falls straight through to finish without posting.
        switch (v.getId()) {
            // With no tap on any row, nothing is posted.
            case R.id.tv_sure:
                if (selectedTheme == null) {
                    break;
                }

                // The map is keyed by Object, so subscribers must cast the "theme" value back to
                // Theme.
                HashMap<Object, Object> hashMap = new HashMap<>();
                hashMap.put("theme", selectedTheme);
                // ACTION_POST_THEME tells subscribers that the "theme" entry holds the chosen Theme.
                EventBus.getDefault().post(new AppEvent(AppEvent.ACTION_POST_THEME, hashMap));
        }
        // Reached by both buttons, with or without a selection, so the screen always closes.
        finish();
    }

}
