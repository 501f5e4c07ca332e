/*
 * Lists the user's saved questions grouped by question type, with an icon, a name and a question
 * count for each type. The type list is fetched when the view is first built and again on each
 * swipe-to-refresh, and the response replaces the adapter contents. Tapping a type opens
 * QuestionsFragment on the favourites list URL for that type.
 */
package com.dorlatix.tianrenenglish.personal;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlatix.tianrenenglish.R;
import com.dorlatix.tianrenenglish.entity.Questions;
import com.dorlatix.tianrenenglish.frame.BaseFragment;
import com.dorlatix.tianrenenglish.frame.network.ApiRequest;
import com.dorlatix.tianrenenglish.learning.practice.QuestionsFragment;

import java.util.List;

public class CollectFragment extends BaseFragment{

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ListView mListView;
    private ListAdapter mListAdapter;

    /**
     * Kept across calls, so returning to this fragment reuses the built view and skips the load
     * that init starts.
     */
    private View mRootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // init runs only on the first creation, which finds the views, attaches the adapter and
        // listeners, then loads the data.
        if(mRootView ==null){
            mRootView = inflater.inflate(R.layout.fragment_collect, container, false);
            init();
        }
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity.setTitle("我的收藏");
    }

    /**
     * Order matters: setAdapter needs the views from findView, and loadCollectData fills the
     * adapter that setAdapter creates.
     */
    public void init(){
        findView();
        setAdapter();
        loadCollectData();
    }

    public void findView(){
        mSwipeRefreshLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.sw_fragment_collect);
        mListView = (ListView) mRootView.findViewById(R.id.lv_collect_view);
    }

    private void setAdapter(){
        mListAdapter = new ListAdapter(getActivity());
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The question type is passed in the query string; a type of 2 gives
                // "/user/favorites/list?questionType=2", with "收藏夹" as the title argument.
                mActivity.switchFragment(QuestionsFragment.newInstance("/user/favorites/list?questionType=" + mListAdapter.getItem(position).getQuestionType(), "收藏夹"), true);
            }
        });


        //SwipeRefreshLayout设置
        mSwipeRefreshLayout.setColorSchemeResources(R.color.theme_color);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull reruns the same load, whose onFinish stops the refresh spinner.
                loadCollectData();
            }
        });
    }

    private void loadCollectData(){
        showDialog();
        new ApiRequest<List<TypeList>>("/user/favorites/typeList") {
            @Override
            protected void onSuccess(List<TypeList> typeListList) {
                // Clearing first makes a refresh replace the rows rather than append to them.
                mListAdapter.clear();
                mListAdapter.addAll(typeListList);
                // With an empty response the list is left empty and only a toast is shown.
                if(typeListList.isEmpty()){
                    showToast("暂无收藏");
                }
            }

            @Override
            protected void onFinish() {
                super.onFinish();
                // The spinner is stopped here together with the dialog, so an initial load and a
                // pull-to-refresh both end the same way.
                mSwipeRefreshLayout.setRefreshing(false);
                hideDialog();
            }
        }.showErrByToast(getActivity())
                .get();
    }

    /**
     * Built without a list, so ArrayAdapter keeps its own, which loadCollectData replaces on each
     * load.
     */
    private class ListAdapter extends ArrayAdapter<TypeList> {
        /**
         * Kept to load the icon drawables from resources in getView.
         */
        private Context context;
        public ListAdapter(Context context) {
            super(context,0);
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if(convertView == null){
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_collect_list ,null);
                viewHolder = new ViewHolder();
                viewHolder.image = (ImageView) convertView.findViewById(R.id.iv_collect_list_image);
                viewHolder.nameTV = (TextView) convertView.findViewById(R.id.tv_collect_list_name);
                viewHolder.countTV = (TextView) convertView.findViewById(R.id.tv_collect_list_count);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            TypeList typeList = getItem(position);
            // Only types 1, 2, 6, 7 and 12 have an icon. Any other type shows none.
            switch(typeList.getQuestionType()){
                case Questions.QUESTION_TYPE_OF_TRANSLATION:
                    viewHolder.image.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_collect_translation));
                    break;
                case Questions.QUESTION_TYPE_OF_CHOICE:
                    viewHolder.image.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_collect_choice));
                    break;
                case Questions.QUESTION_TYPE_OF_COMPLETION:
                    viewHolder.image.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_collect_completion));
                    break;
                case Questions.QUESTION_TYPE_OF_READING:
                    viewHolder.image.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_collect_reading));
                    break;
                case Questions.QUESTION_TYPE_OF_WRITING:
                    viewHolder.image.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_collect_writing));
                    break;
                // A recycled row may still hold an earlier type's icon, so types without an icon
                // clear it.
                default:
                    viewHolder.image.setImageDrawable(null);
                    break;
            }
            viewHolder.nameTV.setText(typeList.getQuestionTypeName());
            // For example, a count of 5 shows "共5题".
            viewHolder.countTV.setText("共" + typeList.getQuestionCount() + "题");

            return convertView;
        }
        class ViewHolder {
            ImageView image;
            TextView nameTV;
            TextView countTV;
        }
    }

    /**
     * Holds one entry of the favourites type list: how many questions are saved, the numeric type
     * used for the icon and the link, and the name shown.
     */
    private class TypeList {
        int questionCount;
        int questionType;
        String questionTypeName;

        public int getQuestionCount() {
            return questionCount;
        }

        public void setQuestionCount(int questionCount) {
            this.questionCount = questionCount;
        }

        public String getQuestionTypeName() {
            return questionTypeName;
        }

        public void setQuestionTypeName(String questionTypeName) {
            this.questionTypeName = questionTypeName;
        }

        public int getQuestionType() {
            return questionType;
        }

        public void setQuestionType(int questionType) {
            this.questionType = questionType;
        }
    }
}
