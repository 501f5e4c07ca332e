/*
 * Describes one entry by a numeric position code, an optional title and a drawable resource id,
 * and offers static factories that each build a new list of such entries in a fixed order. The
 * factories share no state: every call allocates new objects, so a caller may reorder or change
 * the returned list without affecting later calls. Position codes group the lists, such as 101 to
 * 104, 1011 to 1014 and 10121 to 10128, and only getCompetitionData and the two specific-training
 * factories set titles.
 */
package com.dorlatix.tianrenenglish.entity;

import com.dorlatix.tianrenenglish.R;

import java.util.ArrayList;
import java.util.List;

public class Project {

    /**
     * Code that identifies the entry; codes are distinct within each list, but 201 and 202 appear
     * in both getProject2Data and getCompetitionData.
     */
    private int position;
    /**
     * Stays null for entries from getProject1Data, getProject2Data and getLearningData, which
     * never call setTitle.
     */
    private String title;
    /**
     * Holds an R.drawable resource id, not an image; it is 0 until setIamgeId is called.
     */
    private int iamgeId;

    public int getIamgeId() {
        return iamgeId;
    }

    public void setIamgeId(int iamgeId) {
        this.iamgeId = iamgeId;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns four entries coded 101 to 104 in that order, each with an image and no title.
     */
    public static List<Project> getProject1Data() {
        List<Project> projectList = new ArrayList<Project>();

        Project project1 = new Project();
        project1.setPosition(101);
        project1.setIamgeId(R.drawable.project_xuexikecheng);
        projectList.add(project1);

        Project project2 = new Project();
        project2.setPosition(102);
        project2.setIamgeId(R.drawable.project_jingsaifudao);
        projectList.add(project2);

        Project project3 = new Project();
        project3.setPosition(103);
        project3.setIamgeId(R.drawable.project_shishengjiaoyan);
        projectList.add(project3);

        Project project4 = new Project();
        project4.setPosition(104);
        project4.setIamgeId(R.drawable.project_kewaiyuedu);
        projectList.add(project4);

        return projectList;
    }

    /**
     * Returns two entries coded 201 and 202; getCompetitionData uses the same two codes with
     * different images, so a code alone does not tell which list an entry came from.
     */
    public static List<Project> getProject2Data() {
        List<Project> projectList = new ArrayList<Project>();

        Project project1 = new Project();
        project1.setPosition(201);
        project1.setIamgeId(R.drawable.project_xialingying);
        projectList.add(project1);

        Project project2 = new Project();
        project2.setPosition(202);
        project2.setIamgeId(R.drawable.project_guojijialiu);
        projectList.add(project2);

        return projectList;
    }

    /**
     * Codes 1011 to 1014 are 101 with one more digit appended, for example 101 followed by 1 gives
     * 1011; these entries carry no titles.
     */
    public static List<Project> getLearningData() {
        List<Project> projectList = new ArrayList<Project>();

        Project project1 = new Project();
        project1.setPosition(1011);
        project1.setIamgeId(R.drawable.project_tongbuxunlian);
        projectList.add(project1);

        Project project2 = new Project();
        project2.setPosition(1012);
        project2.setIamgeId(R.drawable.project_zhuangxiangxunlian);
        projectList.add(project2);

        Project project3 = new Project();
        project3.setPosition(1013);
        project3.setIamgeId(R.drawable.project_zonghexunlian);
        projectList.add(project3);

        Project project4 = new Project();
        project4.setPosition(1014);
        project4.setIamgeId(R.drawable.project_kaoqianbeizhan);
        projectList.add(project4);

        return projectList;
    }

    /**
     * Returns five titled entries coded 201 to 205, each title paired with its own drawable.
     */
    public static List<Project> getCompetitionData() {
        List<Project> projectList = new ArrayList<Project>();

        Project project1 = new Project();
        project1.setPosition(201);
        project1.setTitle("竞赛基础知识");
        project1.setIamgeId(R.drawable.project_jingsaijichuzhishi);
        projectList.add(project1);

        Project project2 = new Project();
        project2.setPosition(202);
        project2.setTitle("竞赛答题策略");
        project2.setIamgeId(R.drawable.project_jingsaidaticelve);
        projectList.add(project2);

        Project project3 = new Project();
        project3.setPosition(203);
        project3.setTitle("样题与模拟");
        project3.setIamgeId(R.drawable.project_yangtiyumoni);
        projectList.add(project3);

        Project project4 = new Project();
        project4.setPosition(204);
        project4.setTitle("真题与解析");
        project4.setIamgeId(R.drawable.project_zhentiyujiexi);
        projectList.add(project4);

        Project project5 = new Project();
        project5.setPosition(205);
        project5.setTitle("竞赛答案");
        project5.setIamgeId(R.drawable.project_answer_select);
        projectList.add(project5);


        // Callers receive entries in insertion order, so an entry added just above lands last,
        // after code 205.
        return projectList;
    }

    /**
     * Codes 10121 to 10123 continue in getSpecificTraining2Data at 10124, so the two lists
     * share one numbering run.
     */
    public static List<Project> getSpecificTraining1Data() {
        // Three titled entries coded 10121 to 10123; each code is 1012, the second code of
        // getLearningData, with one digit appended.
        List<Project> projectList = new ArrayList<Project>();

        Project project1 = new Project();
        project1.setPosition(10121);
        project1.setTitle("语音");
        project1.setIamgeId(R.drawable.project_yuyin);
        projectList.add(project1);

        Project project2 = new Project();
        project2.setPosition(10122);
        project2.setTitle("词汇");
        project2.setIamgeId(R.drawable.project_cihui);
        projectList.add(project2);

        Project project3 = new Project();
        project3.setPosition(10123);
        project3.setTitle("语法");
        project3.setIamgeId(R.drawable.project_yufa);
        projectList.add(project3);

        return projectList;
    }

    /**
     * Picks up at 10124 right after getSpecificTraining1Data ends at 10123; keep the runs
     * disjoint when adding entries.
     */
    public static List<Project> getSpecificTraining2Data() {
        // Five titled entries coded 10124 to 10128, which together with the three of
        // getSpecificTraining1Data make eight consecutive codes.
        List<Project> projectList = new ArrayList<Project>();


        Project project1 = new Project();
        project1.setPosition(10124);
        project1.setTitle("听");
        project1.setIamgeId(R.drawable.project_tingli);
        projectList.add(project1);

        Project project2 = new Project();
        project2.setPosition(10125);
        project2.setTitle("说");
        project2.setIamgeId(R.drawable.project_shuo);
        projectList.add(project2);

        Project project3 = new Project();
        project3.setPosition(10126);
        project3.setTitle("读");
        project3.setIamgeId(R.drawable.project_du);
        projectList.add(project3);

        Project project4 = new Project();
        project4.setPosition(10127);
        project4.setTitle("写");
        project4.setIamgeId(R.drawable.project_xie);
        projectList.add(project4);

        Project project5 = new Project();
        project5.setPosition(10128);
        project5.setTitle("译");
        project5.setIamgeId(R.drawable.project_yi);
        projectList.add(project5);

        return projectList;
    }


}
