/*
 * Paged list screen for FAQ entries. On first visibility it attaches the adapter and item click
 * handler and sets up pull-to-refresh, then starts a refresh that loads page 1. Refresh resets the
 * inherited pageIndex to 1 and load-more advances it; getCommunityInfo replaces the list on page 1
 * and appends on later pages, and tapping a row opens WebActivity with that entry's contents and
 * title.
 */
package com.britevik.youxinjietiao.fragment;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.britevik.common.model.PageInfo;
import com.britevik.youxinjietiao.R;
import com.britevik.youxinjietiao.WebActivity_;
import com.britevik.youxinjietiao.adapter.CommuntiyAdapter;
import com.britevik.youxinjietiao.api.APIManager;
import com.britevik.youxinjietiao.fragment.common.BaseLazyFragment;
import com.britevik.youxinjietiao.model.FAQModel;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EFragment(R.layout.fragment_community)
public class CommunityFragment extends BaseLazyFragment {
    @ViewById
    View blankLayout;
    @ViewById
    ListView listView;
    @ViewById
    TwinklingRefreshLayout refresh;
    CommuntiyAdapter communtiyAdapter;
    /**
     * Backing list shared with the adapter; it is changed in place and the adapter is notified,
     * never replaced.
     */
    private List<FAQModel> communtiyList = new ArrayList<>();

    @AfterViews
    void init() {

    }

    @Override
    public void onFirstUserInvisible() {

    }

    @Override
    public void onFirstUserVisible() {

        // Setup waits for the first visibility, so nothing is fetched until the user first sees
        // the tab.
        communtiyAdapter = new CommuntiyAdapter(getContext(), communtiyList, R.layout.item_communtiy);
        listView.setAdapter(communtiyAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes communtiyList directly, which holds because the adapter
                // shows that same list.
                WebActivity_.intent(getContext()).contentData(communtiyList.get(position).getContents()).title(communtiyList.get(position).getTitle()).start();
            }
        });

        initRefresh(refresh, true, new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Restarting at page 1 makes the next success clear the list before adding.
                pageIndex = 1;
                getCommunityInfo();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                pageIndex++;
                getCommunityInfo();
            }
        });

        // Starts the first load through the refresh listener above.
        refresh.startRefresh();

    }

    @Override
    public void onUserInvisible() {

    }

    @Override
    public void onUserVisible() {

    }


    void getCommunityInfo() {
        APIManager.getInstance().getCommunityInfo(getContext(), pageSize, pageIndex, new APIManager.APIManagerInterface.common_list() {
            @Override
            public void Success(Context context, List list, PageInfo pageInfo) {
                // Both indicators are stopped because this one callback serves refresh and
                // load-more alike.
                refresh.finishRefreshing();
                refresh.finishLoadmore();
                // Page 1 replaces the list; later pages append. An empty or null page leaves the
                // existing entries untouched.
                if(pageIndex == 1){
                    communtiyList.clear();
                }
                if(null != list && list.size() > 0){
                    communtiyList.addAll(list);
                }
                communtiyAdapter.notifyDataSetChanged();
            }

            @Override
            public void Failure(Context context, JSONObject response) {
                refresh.finishRefreshing();
                refresh.finishLoadmore();
                // A failed load-more fetches the same page again next time.
                if (pageIndex > 1) {
                    pageIndex--;
                }
            }


        });

    }
}
