/*
 * Talks to the pet service over blocking HTTP calls made with xUtils HttpUtils. fetchPetInfo sends
 * a GET for a user's pet and parses the JSON reply into a PetInfoGet. updatePetInfo POSTs a new
 * name and food list and reports whether the server accepted them. Both calls block the calling
 * thread, use a 30000 ms timeout with cache expiry set to zero, and count a reply status of 1 as
 * success.
 */
package com.velmelix.petgame.daos;

import android.text.TextUtils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.velmelix.petgame.models.FoodPicker;
import com.velmelix.petgame.models.databeans.PetInfoGet;
import com.velmelix.petgame.models.databeans.PetInfoUpdate;
import com.velmelix.petgame.utils.QLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PetGameDao
{
    private final static String TAG = "PetGameDao";

    private PetGameDao()
    {
    }

    ////////////////////////////////////////////////////////////////////////////////

    public static PetInfoGet fetchPetInfo(long userId)
    {
        // Returns null on any failure (no reply, a status other than 1, a missing key); named
        // stays true unless the server said otherwise.
        QLog.debug(TAG, "getPetInfo: userId=" + userId);
        PetInfoGet result = new PetInfoGet();
        result.named = true;
        // Setting both the current and the default cache expiry to 0 means a repeated call does
        // not get an earlier cached reply.
        HttpUtils httpClient = new HttpUtils(30000);
        httpClient.configCurrentHttpCacheExpiry(0L);
        httpClient.configDefaultHttpCacheExpiry(0L);
        try
        {
            String url = "http://service.example/FunApp/pet/getPet?uid=" + userId;
            String petInfo = httpClient.sendSync(HttpRequest.HttpMethod.GET, url).readString();
            QLog.debug(TAG, "getPetInfo: response="+petInfo);
            JSONObject petObject = new JSONObject(petInfo);

            int statusCode = petObject.getInt("status");
            if (statusCode == 1)
            {
                // A status of 1 is stored as code 0 in the result.
                result.code = 0;
                result.named = petObject.getBoolean("is_pet_named");
                // For an unnamed pet no other fields are read, so foodList is never set.
                if (result.named)
                {
                    result.label = petObject.getString("pet_name");
                    JSONArray foodArray = petObject.getJSONArray("food_list");
                    result.foodList = new ArrayList<Integer>();
                    for (int i = 0;i < foodArray.length();i++)
                    {
                        // Every FOOD_DEFAULT entry is skipped: writing D for FOOD_DEFAULT, [D, 4,
                        // D, 7] becomes [4, 7].
                        if (foodArray.getInt(i) != FoodPicker.FOOD_DEFAULT)
                        {
                            result.foodList.add(foodArray.getInt(i));
                        }
                    }
                    result.current = petObject.getInt("n_duties_checked");
                    result.max = petObject.getInt("n_duties_total");
                    result.grade = petObject.getInt("grade");
                }
            }
            else
            {
                result = null;
            }
        }
        catch (Throwable t)
        {
            result = null;
        }
        return result;
    }

    public static boolean updatePetInfo(long userId, PetInfoUpdate data)
    {
        QLog.debug(TAG, "updatePetInfo: userId="+userId);
        // Returns false when there is neither a label nor a food list to send.
        if (data == null || data.label == null && data.foodList == null)
        {
            QLog.debug(TAG, "null PetInfoUpdate");
            return false;
        }

        // Only the first element is checked, and the caller's list is changed in place: writing D
        // for FOOD_DEFAULT, [D, 2, 3] becomes [2, 3] and is sent as "2,3", while a D later in the
        // list would stay.
        if (data.foodList != null && !data.foodList.isEmpty() && data.foodList.get(0) == FoodPicker.FOOD_DEFAULT)
        {
            data.foodList.remove(0);
        }

        boolean result = true;
        HttpUtils httpClient = new HttpUtils(30000);
        httpClient.configCurrentHttpCacheExpiry(0L);
        httpClient.configDefaultHttpCacheExpiry(0L);
        try
        {
            String url = "http://service.example/FunApp/pet/getFoodConsumedList";
            RequestParams requestParams=new RequestParams();
            // The user id is sent as a decimal string body field.
            requestParams.addBodyParameter("uid", ""+userId);
            // A null label leaves pet_name out of the request.
            if (data.label != null)
            {
                requestParams.addBodyParameter("pet_name", data.label);
            }
            if (data.foodList != null)
            {
                // An empty list is sent as an empty field, while a null foodList leaves the field out.
                String foodLeftList = "";
                if (!data.foodList.isEmpty())
                {
                    foodLeftList = TextUtils.join(",", data.foodList);
                }
                QLog.debug(TAG, "foodLeftList="+foodLeftList);
                requestParams.addBodyParameter("food_consumed_list", foodLeftList);
            }
            else
            {
                QLog.debug(TAG, "null foodLeftList");
            }
            String updateResult = httpClient.sendSync(HttpRequest.HttpMethod.POST, url, requestParams).readString();
            QLog.debug(TAG, "updatePetInfo response="+updateResult);
            // Only a reply whose status is 1 gives true. A reply that is not JSON, or lacks
            // status, throws into the catch below.
            result = new JSONObject(updateResult).getInt("status") == 1;
        }
        catch (Throwable t)
        {
            QLog.error(TAG, "updatePetInfo exception: "+t.getMessage());
            t.printStackTrace();
            result = false;
        }
        return result;
    }
}
