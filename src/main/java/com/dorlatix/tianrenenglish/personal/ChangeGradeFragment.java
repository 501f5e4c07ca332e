/*
 * Lets the user pick a grade and then a textbook, and saves the chosen textbook to the server and
 * to the stored user info. On creation, two requests start at once: one for the grade list and one
 * for the textbooks of the user's current grade. Tapping a grade moves the highlight (signView and
 * selectView) to that row and reloads the textbook list for that grade. Each textbook load
 * installs a new click listener that captures the list it loaded. Tapping a textbook calls
 * setTextbookId, which posts the choice only when it differs from the stored one.
 */
package com.dorlatix.tianrenenglish.personal;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.dorlatix.tianrenenglish.MainApplication;
import com.dorlatix.tianrenenglish.R;
import com.dorlatix.tianrenenglish.entity.GradeInfo;
import com.dorlatix.tianrenenglish.entity.TextbookInfo;
import com.dorlatix.tianrenenglish.entity.UserInfo;
import com.dorlatix.tianrenenglish.frame.BaseFragment;
import com.dorlatix.tianrenenglish.frame.network.ApiMsg;
import com.dorlatix.tianrenenglish.frame.network.ApiRequest;

import java.util.ArrayList;
import java.util.List;

public class ChangeGradeFragment extends BaseFragment{

    private ListView lvGrade;
    private ListView lvTextbook;
    private View mNoticeView;
    private TextView tvNoticeView;

    /**
     * Backing lists handed to the two adapters, so the adapters' clear and addAll change these
     * lists' contents.
     */
    private List<GradeInfo> gradeInfoList = new ArrayList<>();
    private List<TextbookInfo> textbookInfoList = new ArrayList<>();

    private GradeAdapter gradeAdapter;
    private TextbookAdapter textbookAdapter;
    /**
     * The user's grade id when the view is created. It is 1-based and is used both to pick the
     * first highlighted row and as the first textbook request's parameter.
     */
    private int gradeId;

    /**
     * The selected background and the marker of the highlighted grade row. Both are always set
     * together, so both are null until a row is marked.
     */
    private View selectView;
    private View signView;
    private int mGradePosition = 0;
    /**
     * Written as position + 1 only when a tapped grade's textbooks arrive, and read by the
     * textbook listener installed at that moment.
     */
    private int selectGradeId;//保存当前点击年级ID
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mRootView = inflater.inflate(R.layout.fragment_change_grade, container, false);
        lvGrade = (ListView) mRootView.findViewById(R.id.lv_change_grade);
        lvTextbook = (ListView) mRootView.findViewById(R.id.lv_change_textbook);
        mNoticeView = mRootView.findViewById(R.id.ll_no_project);
        tvNoticeView = (TextView) mRootView.findViewById(R.id.tv_no_project);
        // initData must run before firstLoadTextbookData, which sends gradeId. The adapters must
        // exist before either request, because both callbacks use them.
        initData();
        setAdapterListener();
        loadGradeList();

        // Runs alongside the grade request, so the current grade's textbooks can appear without
        // waiting for the grades.
        firstLoadTextbookData();
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity.setTitle("更改教学计划");
    }

    private void initData(){
        gradeId = MainApplication.getApp().getUserInfo().getGradeId();
    }

    private void setAdapterListener(){
        // Only created here; it is attached to lvGrade when the grade list arrives.
        gradeAdapter = new GradeAdapter(getActivity(), gradeInfoList);
        textbookAdapter = new TextbookAdapter(getActivity(), textbookInfoList);
        lvTextbook.setAdapter(textbookAdapter);
    }

    private void loadGradeList(){
        new ApiRequest<List<GradeInfo>>("/user/register/gradeList") {
            @Override
            protected void onSuccess(List<GradeInfo> gradeInfoList) {
                // The parameter shadows the field of the same name; the adapter's backing list is
                // the field, and its contents are replaced here.
                gradeAdapter.clear();
                gradeAdapter.addAll(gradeInfoList);
                lvGrade.setAdapter(gradeAdapter);
                // Called after the adapter is set, so the rows exist to be marked; the grade click
                // listener is also only registered from here.
                setViewState();
            }

            @Override
            protected void onFinish() {
                hideLDialog();
            }
        }.showErrByToast(getActivity())
                .get();
    }

    private void setViewState(){
        // post defers this until after the list has laid out its rows, so getChildAt can find
        // them. Grade 3 marks child 2; a grade of 0 or less, or one whose row is not laid out,
        // marks nothing.
        lvGrade.post(new Runnable() {
            @Override
            public void run() {
                if(gradeId >= 1 && gradeId <= lvGrade.getChildCount()){
                    signView = lvGrade.getChildAt(gradeId - 1).findViewById(R.id.item_change_view);
                    signView.setVisibility(View.VISIBLE);
                    lvGrade.setItemChecked(gradeId - 1, true);
                    selectView = lvGrade.getChildAt(gradeId - 1).findViewById(R.id.rl_change_grade_1);
                    selectView.setSelected(true);
                }
            }
        });
        // Registered only once the grade list has loaded, so a grade tap always has rows behind
        // it.
        lvGrade.setOnItemClickListener(itemListener);
    }

    private void firstLoadTextbookData(){
        new ApiRequest<ArrayList<TextbookInfo>>("/user/register/textbookList") {
            @Override
            protected void onSuccess(final ArrayList<TextbookInfo> textbookInfoList) {
                textbookAdapter.clear();
                textbookAdapter.addAll(textbookInfoList);
                textbookAdapter.notifyDataSetChanged();
                hideDialog();
                // Installed only after a successful load. Its list is this response's list, not
                // the field.
                lvTextbook.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {

                        // The grade saved with the choice is read from the stored user info at tap
                        // time.
                        setTextbookId(textbookInfoList, position, MainApplication.getApp().getUserInfo().getGradeId(), textbookInfoList.get(position).getTextbookId());
                    }
                });
            }

            @Override
            protected void onFinish() {
                hideLDialog();
            }
        }.showErrByToast(getActivity())
                .addParam("gradeId", gradeId)
                .get();
    }

    /**
     * Handles a grade tap: first it moves the highlight to the tapped row, then it requests that
     * grade's textbooks and rebinds textbook taps to the new list.
     */
    private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position,
                                long id) {
            showDialog();
            // Set at click time, before the textbooks load.
            mGradePosition = position;
            // Null only when setViewState marked nothing and no grade has been tapped yet.
            if(signView != null){
                signView.setVisibility(View.INVISIBLE);
                selectView.setSelected(false);
            }
            signView = view.findViewById(R.id.item_change_view);
            signView.setVisibility(View.VISIBLE);
            selectView = view.findViewById(R.id.rl_change_grade_1);
            selectView.setSelected(true);
            new ApiRequest<ArrayList<TextbookInfo>>("/user/register/textbookList") {
                @Override
                protected void onSuccess(final ArrayList<TextbookInfo> textbookInfoList) {
                    textbookAdapter.clear();
                    textbookAdapter.addAll(textbookInfoList);
                    textbookAdapter.notifyDataSetChanged();
                    lvTextbook.setVisibility(View.VISIBLE);
                    mNoticeView.setVisibility(View.GONE);
                    // Grades are treated as 1-based, so tapping position 2 selects grade 3.
                    selectGradeId = position + 1;

                    hideDialog();
                    // Replaces the listener set by the previous load, so a textbook tap indexes
                    // into the list now shown.
                    lvTextbook.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                                int position, long id) {
                            setTextbookId(textbookInfoList, position, selectGradeId, textbookInfoList.get(position).getTextbookId());
                        }
                    });
                }

                @Override
                protected void onFinish() {
                    hideLDialog();
                }
            }.showErrByToast(getActivity())
                    .addParam("gradeId", position + 1)
                    .get();
        }
    };

    /**
     * The gradeId parameter shadows the field. It is the grade the tapped textbook was loaded for,
     * and it is stored with the textbook on success.
     */
    private void setTextbookId(final ArrayList<TextbookInfo> textbookInfoList, final int position, final int gradeId, final int textbookId){
        // If the tapped textbook is already the user's, nothing is sent and nothing changes.
        if(textbookInfoList.get(position).getTextbookId() != MainApplication.getApp().getUserInfo().getTextbookId()) {
            new ApiRequest<ApiMsg>("/user/register/textbookSet") {
                @Override
                protected void onSuccess(ApiMsg apiMsg) {
                    // Refills the adapter with the same list so the rows redraw. TextbookAdapter
                    // colours a row by comparing it with the user's stored textbook id.
                    textbookAdapter.clear();
                    textbookAdapter.addAll(textbookInfoList);
                    textbookAdapter.notifyDataSetChanged();
                    UserInfo ui = MainApplication.getApp().getUserInfo();
                    // This relies on grade id N sitting at adapter index N-1; for example, grade 3
                    // reads the name at index 2 below.
                    ui.setGradeId(gradeId);
                    // The name is taken from the row of the grade the textbook belongs to.
                    ui.setGradeName(gradeAdapter.getItem(gradeId - 1).getGradeName() + "");
                    ui.setTextbookId(textbookInfoList.get(position).getTextbookId());
                    MainApplication.getApp().setUserInfo(ui);
                    showToast("设置课程成功！");
                }

                @Override
                protected void onError(VolleyError volleyError, ErrorType errorType, String errMsg) {
                    super.onError(volleyError, errorType, errMsg);
                    showToast("网络连接异常！");
                    // On failure the textbook list is replaced by the notice view until a grade's
                    // textbook list loads again.
                    lvTextbook.setVisibility(View.GONE);
                    mNoticeView.setVisibility(View.VISIBLE);
                    tvNoticeView.setText("网络错误,加载失败了...");
                }

                @Override
                protected void onFinish() {
                    hideLDialog();
                }
            }.showErrByToast(getActivity())
                    .addParam("textbookId", textbookId)       //请求参数
                    .post();
        }
}

    /**
     * Shows each grade's name in a recycled row. Highlight state is changed on the row views from
     * outside the adapter, not here.
     */
    private class GradeAdapter extends ArrayAdapter<GradeInfo> {
        public GradeAdapter(Context context, List<GradeInfo> gradeInfoList) {
            super(context, 0, gradeInfoList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates a row and caches its views in a ViewHolder only when there is no recycled
            // view; otherwise it reuses the holder from the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.item_change_grade, parent, false);
                holder = new ViewHolder();
                holder.sign = convertView.findViewById(R.id.item_change_view);
                holder.text = (TextView) convertView.findViewById(R.id.item_change_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            GradeInfo gradeInfo = getItem(position);
            String gradeName = gradeInfo.getGradeName();
            holder.text.setText(gradeName);
            return convertView;
        }

        public final class ViewHolder {
            public TextView text;
            public View sign;
        }
    }

    /**
     * Shows each textbook's name with its semester in brackets, and colours the row of the user's
     * current textbook.
     */
    private class TextbookAdapter extends ArrayAdapter<TextbookInfo> {
        public TextbookAdapter(Context context, List<TextbookInfo> textbookInfoList) {
            super(context, 0, textbookInfoList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.item_change_textbook, parent, false);
                holder = new ViewHolder();
                holder.text = (TextView) convertView.findViewById(R.id.tv_change_textbook_1);
                holder.textName = (TextView) convertView.findViewById(R.id.tv_change_textbook_2);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            TextbookInfo textbookInfo = getItem(position);
            String textbookName = textbookInfo.getTextbookName();
            holder.text.setText(textbookName);
            holder.textName.setText("(" + textbookInfo.getSemesterName() + ")");
            // Both branches set a colour because recycled rows keep their old background; without
            // the white branch, a reused row could stay highlighted.
            if(getItem(position).getTextbookId() == MainApplication.getApp().getUserInfo().getTextbookId()){
                convertView.setBackgroundColor(getResources().getColor(R.color.personal_set_grade));
            }else{
                convertView.setBackgroundColor(getResources().getColor(R.color.white));
            }
            return convertView;
        }

        public final class ViewHolder {
            public TextView text;
            public TextView textName;
        }
    }

}
