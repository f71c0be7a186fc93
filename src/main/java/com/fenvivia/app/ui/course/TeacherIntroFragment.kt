/*
 * Shows a teacher's introduction, qualification code, motto, teaching style and school.
 * newInstance stores the TeacherBean as a serialized argument, and the base class's lazyLoad
 * callback reads it back to fill the layout's text views.
 */
package com.fenvivia.app.ui.course

import android.os.Bundle

import com.seldato.common.base.BaseLazyFragment
import com.fenvivia.app.R
import com.fenvivia.app.bean.course.TeacherBean
import kotlinx.android.synthetic.main.fragment_teacher_intro.view.*

class TeacherIntroFragment : BaseLazyFragment() {



    companion object{
        fun newInstance(teacherBean: TeacherBean): TeacherIntroFragment{
            val fragment = TeacherIntroFragment()

            val bundle  = Bundle()
            // The key must match the one read in lazyLoad.
            bundle.putSerializable("bundle_bean",teacherBean)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun bindLayout(): Int = R.layout.fragment_teacher_intro

    override fun lazyLoad() {
        // A missing argument makes this cast throw, so create the fragment only through
        // newInstance.
        val teacherBean = arguments?.getSerializable("bundle_bean") as TeacherBean
        view!!.tv_teacher_intro.text = teacherBean.description
        view!!.tv_teacher_qualification.text = teacherBean.certificationCode
        //格言
        view!!.tv_teacher_motto.text = teacherBean.motto
        //教学风格
        view!!.tv_teacher_style.text = teacherBean.teachingStyle
        //毕业院校
        view!!.tv_teacher_school.text = teacherBean.school
    }
}
