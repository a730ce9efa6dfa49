/*
 * Demo native page built in code: a single TextView that, when tapped, returns a "respond" extra
 * to HilifeModel and closes.
 */
package com.caltevex.uniplugin_hi_module;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class NativePageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout framelayout = new FrameLayout(this);
        TextView textView = new TextView(this);
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(30);
        textView.setText("点击我将返回 并携带参数返回");
        // The text fills the width at a fixed height of 300 px.
        framelayout.addView(textView ,new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 300));

//        文本点击事件
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("respond","我是原生页面");
                // HilifeModel.onActivityResult ignores the result code, so passing REQUEST_CODE
                // here instead of RESULT_OK still gets the extra logged.
                setResult(HilifeModel.REQUEST_CODE,intent);
                finish();
            }
        });



        setContentView(framelayout);
    }
}
