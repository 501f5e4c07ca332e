/*
 * Chooses and builds the concrete question view for a question type code. One overload leaves
 * reading mode off, and the other passes the reading flag through to the subclass constructors.
 * Choice and completion views are built alongside translation and writing views. The position goes
 * unchanged to the subclass, which uses it for the question number.
 */
package com.dorlatix.tianrenenglish.learning.ui;

import android.content.Context;

import com.dorlatix.tianrenenglish.entity.Questions;
import com.dorlatix.tianrenenglish.entity.QuestionsList;

public class QuestionViewFactory {
	public static QuestionView getQuestionView(int type,
											   Context context,
											   QuestionsList questionsList,
											   Questions questions,
											   int postiton,
											   boolean isAnswerMode){
		// A type code matching no case falls through, and the method returns null, so callers must
		// check the type first or handle null.
		QuestionView questionView = null;
		switch(type){
			case Questions.QUESTION_TYPE_OF_CHOICE://选择题
				questionView = new ChoiceView(context, questionsList, questions,postiton,isAnswerMode);
				break;
			case Questions.QUESTION_TYPE_OF_COMPLETION://完型填空
				questionView = new CompletionView(context, questionsList, questions,postiton,isAnswerMode);
				break;
			case Questions.QUESTION_TYPE_OF_TRANSLATION://翻译
				questionView = new TranslationView(context, questionsList, questions,postiton,isAnswerMode);
				break;
			case Questions.QUESTION_TYPE_OF_WRITING://作文
				questionView = new WritingView(context, questionsList, questions,postiton,isAnswerMode);
				break;
		}
		return questionView;
	}

	/**
	 * 获取问题视图(可指定是否阅读模式)
	 * @param isReadingMode 是否阅读模式
	 */
	public static QuestionView getQuestionView(int type,
											   Context context,
											   QuestionsList questionsList,
											   Questions questions,
											   int postiton,
											   boolean isAnswerMode,
											   boolean isReadingMode){
		// Apart from passing isReadingMode to the six-argument subclass constructors, this mirrors
		// the overload above, including the null return for unknown types.
		QuestionView questionView = null;
		switch(type){
			case Questions.QUESTION_TYPE_OF_CHOICE://选择题
				questionView = new ChoiceView(context,
						questionsList,
						questions,
						postiton,
						isAnswerMode,
						isReadingMode);

				break;
			case Questions.QUESTION_TYPE_OF_COMPLETION://完型填空
				questionView = new CompletionView(context,
						questionsList,
						questions,
						postiton,
						isAnswerMode,
						isReadingMode);
				break;
			case Questions.QUESTION_TYPE_OF_TRANSLATION://翻译
				questionView = new TranslationView(context,
						questionsList,
						questions,
						postiton,
						isAnswerMode,
						isReadingMode);

				break;
			case Questions.QUESTION_TYPE_OF_WRITING://作文
				questionView = new WritingView(context,
						questionsList,
						questions,
						postiton,
						isAnswerMode,
						isReadingMode);
				break;
		}
		return questionView;
	}
}
