// Stand-in for the chat service's conversation list: the app's title advice over the conversations kept in memory.
package com.alibaba.mobileim;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.aop.AdviceBinder;
import com.alibaba.mobileim.aop.PointCutEnum;
import com.alibaba.mobileim.aop.custom.IMConversationListUI;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows come only from the conversations kit keeps in memory. They are rebuilt when the view is
 * created, on resume and when the fragment is shown again. Nothing is loaded from the chat
 * service's servers, as the service's own conversation list does.
 */
public class ConversationFragment extends Fragment {
    private final List<String> peers = new ArrayList<String>();
    private final List<String> rows = new ArrayList<String>();
    private ArrayAdapter<String> adapter;
    private YWIMKit kit;
    private String appKey;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        appKey = getArguments().getString(YWIMKit.EXTRA_APP_KEY);
        kit = YWAPI.getIMKitInstance(getArguments().getString(YWIMKit.EXTRA_USER), appKey);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        IMConversationListUI advice = (IMConversationListUI) AdviceBinder.newAdvice(PointCutEnum.CONVERSATION_FRAGMENT_UI_POINTCUT);
        View title = advice == null ? null : advice.getCustomConversationListTitle(this, context, inflater);
        if (title != null) {
            // Added with the layout params it carries (the app's title: 48dp high), or full width and its own height.
            root.addView(title);
        }
        TextView empty = new TextView(context);
        empty.setText("暂无消息");
        empty.setPadding(24, 24, 24, 24);
        root.addView(empty);
        adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, rows);
        ListView list = new ListView(context);
        list.setAdapter(adapter);
        list.setEmptyView(empty);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(kit.getChattingActivityIntent(peers.get(position), appKey));
            }
        });
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        refresh();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            refresh();
        }
    }

    /** One row per conversation: the other user and the last message. */
    private void refresh() {
        if (adapter == null) {
            return;
        }
        peers.clear();
        rows.clear();
        for (String peer : kit.peers()) {
            List<String> messages = kit.messages(peer);
            peers.add(peer);
            rows.add(peer + "：" + messages.get(messages.size() - 1));
        }
        adapter.notifyDataSetChanged();
    }
}
