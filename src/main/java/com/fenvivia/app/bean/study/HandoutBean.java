/*
 * Plain mutable record for one handout entry, with one getter and one setter per field and no
 * logic between them. Numeric flags and counters are ints, and lectureNotes, homework and cover
 * are Strings. Most other fields are typed Object, so their runtime type depends on whatever fills
 * them. Until a setter runs, ints read 0, isTop reads false and every reference field reads null.
 */
package com.fenvivia.app.bean.study;

/**
 * This class is not Serializable, so ObjectOutputStream rejects it as it stands.
 */
public class HandoutBean {
    private int id;
    /**
     * Typed Object, so code reading classId, teacherUuid or the other Object fields must check or
     * cast the runtime type before use; a wrong cast fails with ClassCastException in the caller,
     * not here.
     */
    private Object classId;
    private Object teacherUuid;
    private Object duration;
    private Object second;
    private Object section;
    private Object title;
    private Object videoId;
    /**
     * A boolean primitive, unlike the int flags below, so it can never be null and defaults to
     * false.
     */
    private boolean isTop;
    private int seq;
    private Object image;
    private String lectureNotes;
    private String homework;
    private Object description;
    /**
     * Stored as an int rather than a boolean; the class gives no meaning to particular values and
     * accepts any int, including negatives.
     */
    private int isFinished;
    private Object createTime;
    private int status;
    /**
     * Like status, isEnd and isSeen, this is an unchecked int passed straight through its setter.
     */
    private int audition;
    private Object videoUrl;
    /**
     * The name gives seconds, while duration and second above are untyped Objects, so compare them
     * only after converting all three to a common number type.
     */
    private int studySeconds;
    private int isEnd;
    private String cover;
    private Object classesName;
    private Object teacherName;
    private Object progress;
    private int isSeen;


    public int getId() {
        return id;
    }

    /**
     * No validation: zero, negative or duplicate ids are stored exactly as given.
     */
    public void setId(int id) {
        this.id = id;
    }

    public Object getClassId() {
        return classId;
    }

    public void setClassId(Object classId) {
        this.classId = classId;
    }

    public Object getTeacherUuid() {
        return teacherUuid;
    }

    public void setTeacherUuid(Object teacherUuid) {
        this.teacherUuid = teacherUuid;
    }

    public Object getDuration() {
        return duration;
    }

    public void setDuration(Object duration) {
        this.duration = duration;
    }

    public Object getSecond() {
        return second;
    }

    public void setSecond(Object second) {
        this.second = second;
    }

    public Object getSection() {
        return section;
    }

    public void setSection(Object section) {
        this.section = section;
    }

    public Object getTitle() {
        return title;
    }

    public void setTitle(Object title) {
        this.title = title;
    }

    public Object getVideoId() {
        return videoId;
    }

    public void setVideoId(Object videoId) {
        this.videoId = videoId;
    }

    /**
     * Under JavaBeans naming, isIsTop and setIsTop together expose a property called isTop that
     * matches the field; renaming either one breaks that pairing.
     */
    public boolean isIsTop() {
        return isTop;
    }

    public void setIsTop(boolean isTop) {
        this.isTop = isTop;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public Object getImage() {
        return image;
    }

    public void setImage(Object image) {
        this.image = image;
    }

    public String getLectureNotes() {
        return lectureNotes;
    }

    public void setLectureNotes(String lectureNotes) {
        this.lectureNotes = lectureNotes;
    }

    public String getHomework() {
        return homework;
    }

    public void setHomework(String homework) {
        this.homework = homework;
    }

    public Object getDescription() {
        return description;
    }

    public void setDescription(Object description) {
        this.description = description;
    }

    public int getIsFinished() {
        return isFinished;
    }

    public void setIsFinished(int isFinished) {
        this.isFinished = isFinished;
    }

    public Object getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Object createTime) {
        this.createTime = createTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getAudition() {
        return audition;
    }

    public void setAudition(int audition) {
        this.audition = audition;
    }

    public Object getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(Object videoUrl) {
        this.videoUrl = videoUrl;
    }

    public int getStudySeconds() {
        return studySeconds;
    }

    public void setStudySeconds(int studySeconds) {
        this.studySeconds = studySeconds;
    }

    public int getIsEnd() {
        return isEnd;
    }

    public void setIsEnd(int isEnd) {
        this.isEnd = isEnd;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public Object getClassesName() {
        return classesName;
    }

    public void setClassesName(Object classesName) {
        this.classesName = classesName;
    }

    public Object getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(Object teacherName) {
        this.teacherName = teacherName;
    }

    public Object getProgress() {
        return progress;
    }

    public void setProgress(Object progress) {
        this.progress = progress;
    }

    public int getIsSeen() {
        return isSeen;
    }

    public void setIsSeen(int isSeen) {
        this.isSeen = isSeen;
    }
}
