/*
 * Reads the latest device record from the server, overlays the fields the caller wants changed and
 * uploads the merged record. Only if that upload returns 200 is the record saved to the local
 * database and the shared device map. setUpdateDevice must be called before execute, because the
 * merge reads updateDevice. The optional listener hears success on the UI thread when
 * doInBackground returned "suc", and failure otherwise.
 */
package utils.nets;

import android.content.Context;
import android.os.AsyncTask;

import com.zendatro.API.CSSResult;

import java.io.UnsupportedEncodingException;

import utils.common.DevListUtil;
import utils.common.JsonUtils;
import utils.common.LogUtils;
import utils.db.DeviceDBManager;
import utils.interfaces.OnSyncResultListener;
import utils.objects.Device;

/**
 * 从服务器同步设备信息，合并待更新的字段后上传，执行失败则直接返回
 * 上传成功之后更新本地数据库再写入MAP
 * **/
public class SyncDevice extends AsyncTask<String,String,String> {
    private OnSyncResultListener listener;
    private String devId;
    private Context context;
    private Device updateDevice;
    /**
     * Holds the merged record built in getUpdateJsonString. updateLocalDatabase stores this same
     * object, so it can only run after the upload body has been built.
     */
    private Device newSrvDevice;
    public SyncDevice(final  Context context , String updatedId,OnSyncResultListener listener) {
        this.context=context;
        devId=updatedId;
        this.listener=listener;
    }

    /**
     * Returns this so that it can be chained directly before execute().
     */
    public SyncDevice setUpdateDevice(Device newDevice){
        this.updateDevice=newDevice;
        return this;
    }

    @Override
    protected String doInBackground(String... params) {
        HttpUtils httpUtils = HttpUtils.newInstance(context);
        CSSResult<Integer, byte[]> cssResult = httpUtils.syncFromServer(devId, devId, null, 1);
        byte[] result = cssResult.getResp();
        if(cssResult.getStatus() == 200){//成功获取设备信息
            LogUtils.e("syncFromServer",devId+":"+(new String(result)));
            // The reply bytes are decoded with the platform default charset, while the upload body
            // below is encoded as UTF-8.
            Device newestDevice=JsonUtils.parseDevInfoJson(context,devId,new String(result));
            HttpUtils httpUtilstmp = HttpUtils.newInstance(context);
            CSSResult<Integer, byte[]> cssResultTmp = httpUtilstmp.syncToServer(devId, devId, devId, getUpdateJsonString(newestDevice), 1);
            if(cssResultTmp.getStatus()==200){
                // This is reached only after both requests return 200. A failure at either step
                // leaves the database and map untouched, and the task returns null.
                updateLocalDatabase();
                return "suc";
            }
        }
        return null;
    }

    private void updateLocalDatabase(){
        DeviceDBManager.getInstance(context).setDev(newSrvDevice).saveData(devId);
        DevListUtil.getInstance().deviceMap.put(devId,newSrvDevice);
    }


    private byte[] getUpdateJsonString(Device sync_Device){
        Device obj=packUpdateDevice(sync_Device);
        newSrvDevice=obj;
        byte[] data;
        try {
            data=DeviceDBManager.getInstance(context).setDev(obj).packDeviceFile().getBytes("UTF-8");
        }
        catch(UnsupportedEncodingException e) {
            // This fallback to the platform default charset is taken only if UTF-8 is reported as
            // unsupported.
            data= DeviceDBManager.getInstance(context).setDev(obj).packDeviceFile().getBytes();
        }
        return data;
    }

    /**
     * Only non-null fields of updateDevice replace those in the server copy. A Device built with
     * just cmdmode and cmdtime therefore changes those two fields and keeps the rest as the server
     * sent them. The server object is changed in place and returned.
     */
    private Device packUpdateDevice(Device obj){
        if(updateDevice.getAdmin()!=null)
            obj.setAdmin(updateDevice.getAdmin());
        if(updateDevice.getBirthday()!=null)
            obj.setBirthday(updateDevice.getBirthday());
        if(updateDevice.getNameOfKid()!=null)
            obj.setNameOfKid(updateDevice.getNameOfKid());
        if(updateDevice.getGrade()!=null)
            obj.setGrade(updateDevice.getGrade());
        if(updateDevice.getQrCode()!=null)
            obj.setQrCode(updateDevice.getQrCode());
        if(updateDevice.getReceipt()!=null)
            obj.setReceipt(updateDevice.getReceipt());
        if(updateDevice.getTimeFormat()!=null)
            obj.setTimeFormat(updateDevice.getTimeFormat());
        if(updateDevice.getSleepTime()!=null)
            obj.setSleepTime(updateDevice.getSleepTime());
        if(updateDevice.getSex()!=null)
            obj.setSex(updateDevice.getSex());
        if(updateDevice.getCmdmode()!=null)
            obj.setCmdmode(updateDevice.getCmdmode());
        if(updateDevice.getCmdtime()!=null)
            obj.setCmdtime(updateDevice.getCmdtime());
        return  obj;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (result == null) {
            if(listener!=null) listener.onSyncResultFail();
        } else {
            if(listener!=null) listener.onSyncResultSuc();
        }
    }
}
