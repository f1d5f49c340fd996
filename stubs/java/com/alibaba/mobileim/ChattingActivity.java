// Stand-in for the chat service's chatting screen: the app's title advice, the messages kept in memory, the registered emoji and an input.
package com.alibaba.mobileim;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.aop.AdviceBinder;
import com.alibaba.mobileim.aop.PointCutEnum;
import com.alibaba.mobileim.aop.custom.IMChattingPageUI;

import java.util.List;

/**
 * Sending only adds the trimmed text to the in-memory list from kit.messages and redraws the list.
 * Nothing reaches a chat server or the peer, unlike the chat service's chatting screen, which
 * delivers messages over its network.
 */
public class ChattingActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Fragment fragment = new ChattingFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }

    public static class ChattingFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            Context context = getActivity();
            String appKey = getArguments().getString(YWIMKit.EXTRA_APP_KEY);
            String peerId = getArguments().getString(YWIMKit.EXTRA_PEER);
            YWIMKit kit = YWAPI.getIMKitInstance(getArguments().getString(YWIMKit.EXTRA_USER), appKey);
            final List<String> messages = kit.messages(peerId);

            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setBackgroundColor(0xFFFFFFFF);
            IMChattingPageUI advice = (IMChattingPageUI) AdviceBinder.newAdvice(PointCutEnum.CHATTING_FRAGMENT_UI_POINTCUT);
            View title = advice == null ? null
                    : advice.getCustomTitleView(this, context, inflater, kit.conversation(peerId, appKey));
            if (title == null) {
                TextView name = new TextView(context);
                name.setText(peerId);
                name.setPadding(24, 24, 24, 24);
                title = name;
            }
            // Added with the layout params it carries (the app's title: 48dp high), or full width and its own height.
            root.addView(title);

            final ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, messages);
            ListView list = new ListView(context);
            list.setAdapter(adapter);
            root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

            final EditText input = new EditText(context);
            LinearLayout smilies = new LinearLayout(context);
            for (final String smily : SmilySDKBase.allSmilies()) {
                TextView button = new TextView(context);
                button.setText(smily);
                button.setTextSize(22);
                button.setPadding(12, 8, 12, 8);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        input.append(smily);
                    }
                });
                smilies.addView(button);
            }
            HorizontalScrollView smilyRow = new HorizontalScrollView(context);
            smilyRow.addView(smilies);
            root.addView(smilyRow);

            LinearLayout bar = new LinearLayout(context);
            bar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            Button send = new Button(context);
            send.setText("发送");
            send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String text = input.getText().toString().trim();
                    if (text.length() > 0) {
                        messages.add(text);
                        adapter.notifyDataSetChanged();
                        input.setText("");
                    }
                }
            });
            bar.addView(send);
            root.addView(bar);
            return root;
        }
    }
}
