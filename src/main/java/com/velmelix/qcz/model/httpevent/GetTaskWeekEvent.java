/*
 * Fetches the dated entries of one task between start and end and splits them into weeks ending on
 * Saturday. parseResponse walks the list in order, keeping a running list and the Saturday that
 * closes it. An entry dated after that Saturday closes the list into weeks and opens a new one.
 */
package com.velmelix.qcz.model.httpevent;

import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.RequestParams;
import com.velmelix.qcz.model.DynamicModel;
import com.velmelix.qcz.util.RayUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetTaskWeekEvent extends HttpEvent {

    /**
     * Holds one inner list per week that has entries; a week with none produces no empty list, and
     * an empty response leaves weeks empty.
     */
    public List<List<DynamicModel>> weeks;

    public GetTaskWeekEvent(String taskId,String start,String end) {
        requestCode = REQ_TASK_WEEK_EVENT;

        url = "/usermp4/getMyFunByWeek";
        method = HttpRequest.HttpMethod.POST;

        params = new RequestParams();
        params.addBodyParameter("myfunId",taskId);
        params.addBodyParameter("start",start);
        params.addBodyParameter("end",end);


        weeks = new ArrayList<>();
    }

    @Override
    public void parseResponse(JSONObject response) throws JSONException {
        JSONArray array = response.getJSONArray("list");

        List<DynamicModel> list = new ArrayList<>();
        // 当前这一周最后一天（周六）
        Date last = null;

        for (int i = 0; i < array.length(); i++) {
            JSONObject jo = array.getJSONObject(i);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            String time = jo.getString("timeStr");
            DynamicModel model = new DynamicModel();
            try {
                Date d = format.parse(time);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(d);
                if (last != null){
                    // Both dates come from yyyy-MM-dd, so they fall at midnight and an entry on
                    // the Saturday itself stays in the current week. The split assumes ascending
                    // dates, since an earlier date is also kept in the current list.
                    if (last.getTime()>=calendar.getTime().getTime()){
                        model.setDynamicId(jo.getInt("id"));
                        model.setTimeStr(time);
                        list.add(model);
                    }else{
                        weeks.add(list);
                        list=new ArrayList<>();
                        model.setDynamicId(jo.getInt("id"));
                        model.setTimeStr(time);
                        list.add(model);
                        // Moves to the Saturday of the entry's week: DAY_OF_WEEK runs from Sunday
                        // 1 to Saturday 7, so a Wednesday (4) adds 3 days, a Sunday (1) adds 6 and
                        // a Saturday adds 0.
                        calendar.add(Calendar.DATE, 7-calendar.get(Calendar.DAY_OF_WEEK));
                        last = calendar.getTime();
                    }
                }else{
                    model.setDynamicId(jo.getInt("id"));
                    model.setTimeStr(time);
                    list.add(model);
                    calendar.add(Calendar.DATE, 7-calendar.get(Calendar.DAY_OF_WEEK));
                    last = calendar.getTime();
                }

                // The last entry has no later entry to close its week, so its list is added here.
                if (i==array.length()-1){
                    weeks.add(list);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }
        RayUtils.logInfo("GetTaskWeekEvent",""+weeks.size());


    }
}
