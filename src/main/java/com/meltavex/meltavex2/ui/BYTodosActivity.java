package com.meltavex.meltavex2.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.meltavex.meltavex2.R;

/**
 * To-do screen of the drawer. This build keeps no to-dos, so it shows its empty state.
 */
public class BYTodosActivity extends BYAbstractActivity {

    @Override
    protected int getLayout() {
        return R.layout.contentview_empty_state;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.todos_title);
        ((TextView) findViewById(R.id.empty_state_text)).setText(R.string.todos_empty);
    }
}
