/*
 * Pairs a post-login task name with a class name and can create an instance of that class on
 * request.
 */
package valdator.roiwebui.pagecontrol.beans;

/** Configured post-login task: a name and the class that implements PostLoginTask. */
public class PostLoginTaskControlBean {
    private String name = null;
    private String taskClass = null;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTaskClass() {
        return taskClass;
    }

    public void setTaskClass(String taskClass) {
        this.taskClass = taskClass;
    }

    /** Creates a new instance of the task class. */
    public Object getTaskInstance() throws Exception {
        // Loads the class by name and calls its no-argument constructor on every call, so each
        // call returns a new object. A null or unknown name, or a class that can't be constructed,
        // ends in an exception.
        return Class.forName(taskClass).newInstance();
    }
}
