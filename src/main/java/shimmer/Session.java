/*
 * Holds process-wide session values in static fields reached through static getters and setters,
 * so every caller shares one copy that starts at the defaults below. The values last only as long
 * as the process, and nothing here synchronizes access. getToday is the exception: it works out
 * the current date from the clock instead of returning a stored field.
 */
package shimmer;

import android.app.Application;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Extends Application but overrides no lifecycle methods; because all state is static, it is
 * shared whether or not an instance exists.
 */
public class Session extends Application {
    /**
     * Starts as "none" rather than empty, so callers see "none" until setMyDevId runs.
     */
    private static String myDevId = "none";
    /**
     * The only String field without an initializer, so getStartdate returns null until it is set,
     * while the other strings start as "".
     */
    private static String startdate ;
    /**
     * Numeric fields start at 0 and boolean flags start false for each new process.
     */
    private static int shimmer_today_min=0;
    private static boolean delete_shimmer_data = false;
    private static boolean second_stats_week=false;
    private static int first_stats_week_value=0;
    private static int current_period=0;
    private static String today="";
    private static String eattime="";
    private static int food_trigger=0;
    private static int week_pa_ach=0;
    private static String query="";
    private static String asmt_period_start ="";
    private static String ServingAmt_id ="";
    private static String ServingAmt_name ="";
    private static String ServingAmt_credit ="";
    private static String recipe_name ="";
    private static String recipe_key ="";
    private static String serv_amount ="";
    private static int condition=0;
    private static boolean sleeprecordset =false;
    private static boolean stressrecordset = false;
    /**
     * There is no increment method; a caller has to read, add and write back, and two threads
     * doing that at once can drop an update.
     */
    private static int Upload_Service_Counter=0;
    private static int Upload_Shimmer_Counter=0;
    private static int rIndex=0;
    private static int rIconindx=0;
    private static String food_search="";
    private static String food_id="";



    public static int getShimmer_today_min() {
        return shimmer_today_min;
    }

    public static void setShimmer_today_min(int shimmer_today_min) {
        Session.shimmer_today_min = shimmer_today_min;
    }

    public static boolean isDelete_shimmer_data() {
        return delete_shimmer_data;
    }

    public static void setDelete_shimmer_data(boolean delete_shimmer_data) {
        Session.delete_shimmer_data = delete_shimmer_data;
    }

    public static boolean isSecond_stats_week() {
        return second_stats_week;
    }

    public static void setSecond_stats_week(boolean second_stats_week) {
        Session.second_stats_week = second_stats_week;
    }

    public static int getFirst_stats_week_value() {
        return first_stats_week_value;
    }

    public static void setFirst_stats_week_value(int first_stats_week_value) {
        Session.first_stats_week_value = first_stats_week_value;
    }

    public static int getCurrent_period() {
        return current_period;
    }

    public static void setCurrent_period(int current_period) {
        Session.current_period = current_period;
    }



    /**
     * Ignores the today field and builds the date again on every call, so the value changes at
     * midnight during a running session.
     */
    public static String getToday() {
        return todaydate();
    }



    public static String getEattime() {
        return eattime;
    }

    public static void setEattime(String eattime) {
        Session.eattime = eattime;
    }

    public static int getFood_trigger() {
        return food_trigger;
    }

    public static void setFood_trigger(int food_trigger) {
        Session.food_trigger = food_trigger;
    }

    /**
     * Formats in the device's default time zone; format(Object) takes the long from getTime() as
     * epoch milliseconds, giving text in the yyyy-MM-dd pattern.
     */
    private static String todaydate() {
        SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
        Date dt = new Date();
        return dateformat.format(dt.getTime());
    }

    public static String getMyDevId() {
        return myDevId;
    }

    /**
     * Overwrites the "none" default; passing null makes getMyDevId return null.
     */
    public static void setMyDevId(String myDevId) {
        Session.myDevId = myDevId;
    }



    public static String getStartdate() {
        return startdate;
    }

    public static void setStartdate(String startdate) {
        Session.startdate = startdate;
    }

    public static int getWeek_pa_ach() {
        return week_pa_ach;
    }

    public static void setWeek_pa_ach(int week_pa_ach) {
        Session.week_pa_ach = week_pa_ach;
    }


    public static String getQuery() {
        return query;
    }

    public static void setQuery(String query) {
        Session.query = query;
    }



    public static String getAsmt_period_start() {
        return asmt_period_start;
    }

    public static void setAsmt_period_start(String asmt_period_start) {
        Session.asmt_period_start = asmt_period_start;
    }







    public static String getServingAmt_id() {
        return ServingAmt_id;
    }

    /**
     * The parameter differs from the field only in the case of its first letter, so the plain
     * assignment reaches the static field; giving the parameter the field's exact name would
     * shadow it unless the assignment gains the Session. prefix.
     */
    public static void setServingAmt_id(String servingAmt_id) {
        ServingAmt_id = servingAmt_id;
    }

    public static String getServingAmt_name() {
        return ServingAmt_name;
    }

    public static void setServingAmt_name(String servingAmt_name) {
        ServingAmt_name = servingAmt_name;
    }

    public static String getServingAmt_credit() {
        return ServingAmt_credit;
    }

    public static void setServingAmt_credit(String servingAmt_credit) {
        ServingAmt_credit = servingAmt_credit;
    }

    public static String getRecipe_name() {
        return recipe_name;
    }

    public static void setRecipe_name(String recipe_name) {
        Session.recipe_name = recipe_name;
    }


    public static String getRecipe_key() {
        return recipe_key;
    }

    public static void setRecipe_key(String recipe_key) {
        Session.recipe_key = recipe_key;
    }

    public static String getServ_amount() {
        return serv_amount;
    }

    public static void setServ_amount(String serv_amount) {
        Session.serv_amount = serv_amount;
    }


    public static int getCondition() {
        return condition;
    }

    public static void setCondition(int condition) {
        Session.condition = condition;
    }



    public static boolean isSleeprecordset() {
        return sleeprecordset;
    }

    public static void setSleeprecordset(boolean sleeprecordset) {
        Session.sleeprecordset = sleeprecordset;
    }

    public static boolean isStressrecordset() {
        return stressrecordset;
    }

    public static void setStressrecordset(boolean stressrecordset) {
        Session.stressrecordset = stressrecordset;
    }
    public static int getUpload_Service_Counter() {
        return Upload_Service_Counter;
    }

    /**
     * Same case-only difference between parameter and field as in setServingAmt_id.
     */
    public static void setUpload_Service_Counter(int upload_Service_Counter) {
        Upload_Service_Counter = upload_Service_Counter;
    }

    public static int getUpload_Shimmer_Counter() {
        return Upload_Shimmer_Counter;
    }

    public static void setUpload_Shimmer_Counter(int upload_Shimmer_Counter) {
        Upload_Shimmer_Counter = upload_Shimmer_Counter;
    }

    public static int getrIndex() {
        return rIndex;
    }

    /**
     * Here the parameter has the same name as the field, so the Session. prefix is what makes the
     * assignment reach the static field.
     */
    public static void setrIndex(int rIndex) {
        Session.rIndex = rIndex;
    }

    public static int getrIconindx() {
        return rIconindx;
    }

    public static void setrIconindx(int rIconindx) {
        Session.rIconindx = rIconindx;
    }

    public static String getFood_search() {
        return food_search;
    }

    public static void setFood_search(String food_search) {
        Session.food_search = food_search;
    }

    public static String getFood_id() {
        return food_id;
    }

    public static void setFood_id(String food_id) {
        Session.food_id = food_id;
    }
}
