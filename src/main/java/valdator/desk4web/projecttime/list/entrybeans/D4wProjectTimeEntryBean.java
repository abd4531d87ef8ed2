/*
 * Holds the display columns of one project time list row, mirroring the attribute getters of
 * D4wProjectTimeClientBean plus a status string. The object given to the constructor goes to
 * DefaultEntryBean. Every column starts empty and changes only through its setter, with no check
 * or conversion, so each getter returns exactly the last value set.
 */
package valdator.desk4web.projecttime.list.entrybeans;

import valdator.roiwebui.list.entrybeans.DefaultEntryBean;

import java.util.Date;

/**
 * List entry of a project time object. The display controller fills the fields lazily: null
 * (or 0.0 for numbers) means not yet filled.
 */
public class D4wProjectTimeEntryBean extends DefaultEntryBean
{
    /**
     * Status is held as ready display text; nothing in this bean derives it.
     */
    private String status = null;
    /**
     * The double columns start at 0.0, so a real booking of 0 hours cannot be told apart from an
     * unfilled one.
     */
    private double hoursOfWork = 0.0d;
    /**
     * The setter stores the Date reference itself, so later changes to that Date object show up in
     * the row.
     */
    private Date workDate = null;
    private String workClassification = null;
    private String workman = null;
    private String workmanCompany = null;
    private String customerName = null;
    private String activityType = null;
    private String payScale = null;
    private String workSkill = null;
    private double travelTime = 0.0d;
    private double travelRange = 0.0d;

    /**
     * The transfer object is passed to DefaultEntryBean unchanged; no column is read from it here.
     */
    public D4wProjectTimeEntryBean(Object newObjectTO)
    {
        super(newObjectTO);
    }

    public String getStatus()
    {
        return status;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }

    public double getHoursOfWork()
    {
        return hoursOfWork;
    }

    /**
     * Stores the value as given; negative or fractional hours are accepted unchanged.
     */
    public void setHoursOfWork(double hoursOfWork)
    {
        this.hoursOfWork = hoursOfWork;
    }

    public Date getWorkDate()
    {
        return workDate;
    }

    /**
     * Keeps the caller's Date instance rather than a copy, as the field rule above describes.
     */
    public void setWorkDate(Date workDate)
    {
        this.workDate = workDate;
    }

    public String getWorkClassification()
    {
        return workClassification;
    }

    public void setWorkClassification(String workClassification)
    {
        this.workClassification = workClassification;
    }

    public String getWorkman()
    {
        return workman;
    }

    public void setWorkman(String workman)
    {
        this.workman = workman;
    }

    public String getWorkmanCompany()
    {
        return workmanCompany;
    }

    public void setWorkmanCompany(String workmanCompany)
    {
        this.workmanCompany = workmanCompany;
    }

    public String getCustomerName()
    {
        return customerName;
    }

    public void setCustomerName(String customerName)
    {
        this.customerName = customerName;
    }

    public String getActivityType()
    {
        return activityType;
    }

    public void setActivityType(String activityType)
    {
        this.activityType = activityType;
    }

    public String getPayScale()
    {
        return payScale;
    }

    public void setPayScale(String payScale)
    {
        this.payScale = payScale;
    }

    public String getWorkSkill()
    {
        return workSkill;
    }

    public void setWorkSkill(String workSkill)
    {
        this.workSkill = workSkill;
    }

    public double getTravelTime()
    {
        return travelTime;
    }

    /**
     * Travel values are stored as given, with no unit or range check.
     */
    public void setTravelTime(double travelTime)
    {
        this.travelTime = travelTime;
    }

    public double getTravelRange()
    {
        return travelRange;
    }

    public void setTravelRange(double travelRange)
    {
        this.travelRange = travelRange;
    }
}
