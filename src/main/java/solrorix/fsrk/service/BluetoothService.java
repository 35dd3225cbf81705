/*
 * Bound service that finds, connects to and reads a BLE thermometer. A repeating timer scans for
 * 1000 ms every 2000 ms. When leScanCallback sees a device with a matching name, it stops
 * scanning, arms a 2000 ms connect watchdog and connects 100 ms later. The GATT callback discovers
 * the service, turns on notifications and sets MyApplication.Chable. It then parses each
 * notification frame into a temperature broadcast ("ble.datavalue") or an error broadcast
 * ("ble.MeasureErr"). A disconnect, a failed status, or a watchdog that finds Chable still false
 * closes the link and restarts scanning. Clients reach the instance through BLEBinder. initialize
 * must set mBluetoothAdapter before connect, openBluetooth or the scan timer can work.
 */
package solrorix.fsrk.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.teldario.temperature.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.xutils.common.util.LogUtil;

import solrorix.fsrk.application.MyApplication;
import solrorix.fsrk.util.BitMapTools;
import solrorix.fsrk.util.Tools;

@SuppressLint("NewApi")
public class BluetoothService extends Service{

    private BLEBinder iBinder  = new BLEBinder();
    private static final String SERVICE_UUID                = "00001910-0000-1000-8000-00805f9b34fb";
    private static final String CH_UUID_Notify              = "0000fff2-0000-1000-8000-00805f9b34fb";  // 通知 通道
    /**
     * Standard Client Characteristic Configuration descriptor (0x2902). Writing
     * ENABLE_NOTIFICATION_VALUE to it makes the peripheral send notifications.
     */
    private static final String CHARACTERISTIC_UUID_RETURN  = "00002902-0000-1000-8000-00805f9b34fb";

    private BluetoothManager mBluetoothManager = null;
    private BluetoothAdapter mBluetoothAdapter = null;
    private BluetoothGatt mBluetoothGatt = null;
    private BluetoothGattCharacteristic mBluetoothGattCharacteristic_Notify = null;
    private BluetoothDevice mBluetoothDevice = null;
    private String bleAddress;
    /**
     * Time in ms of the last accepted frame, shared by both frame formats. Frames arriving within
     * 3000 ms of it are dropped.
     */
    private long time = 0;

    /**
     * Devices already seen in the current scan round. It is cleared at the start of each round, so
     * each named device is checked once per round.
     */
    private List<BluetoothDevice> listDevice = new ArrayList<BluetoothDevice>();

    private Timer timer;                 // 计时器
    private TimerTask timerTask;
    /**
     * Created with no Looper argument, so it posts to the thread that built the service, which is
     * the main thread for a Service.
     */
    private Handler handler = new Handler() ;



    /*-------------------返回状态回调---------------------*/
    private BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        // 连接状态改变 成功  失败
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, int status, int newState) {
            LogUtil.e("status=" + status + "  newState=" + newState);
            // Any connection state change cancels the 2000 ms connect watchdog. A connect starts
            // it again below, so notifications that are not on in time still end the link.
            stopConnectTimer();
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // 连接成功
                if (newState == BluetoothGatt.STATE_CONNECTED) {
                    LogUtil.e("连接成功 ");
                    timeTaskConnect();
                    boolean isServer = gatt.discoverServices();  // 搜索服务
                    LogUtil.e("发现服务 ： " + isServer);
                }
                else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                    LogUtil.e("断开连接");
                    // Calls the hidden refresh method so that cached services are discarded before
                    // the next connect.
                    boolean b = refreshDeviceCache();

                    LogUtil.e("==断开连接 ；" +"======清除缓存 ： "+ b);
                    sendBroadCast("ble.disconnect");
                    disconnect();
                    // disconnect has already cleared Chable, so this starts the scan cycle again
                    // from scratch.
                    startTimer();
                }
            }
            else {    //  状态异常
                LogUtil.e("回调异常");
                boolean b = refreshDeviceCache();

                LogUtil.e("==回调异常 ；" +"======清除缓存 ： "+ b);
                sendBroadCast("ble.disconnect");
                disconnect();
                startTimer();
            }
        }
        // 搜索到服务
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Looks up the fixed service UUID and its notify characteristic.
                BluetoothGattService mBluetoothGattService = gatt.getService(UUID.fromString(SERVICE_UUID));
                mBluetoothGattCharacteristic_Notify = mBluetoothGattService.getCharacteristic(UUID
                        .fromString(CH_UUID_Notify));
                int charaProp = mBluetoothGattCharacteristic_Notify.getProperties();

                // setCharacteristicNotification only enables local delivery. The descriptor write
                // below is what makes the device actually send notifications.
                if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {    //判断该特征是否含有通知特征
                    LogUtil.e("具有通知属性。。。");
                    mBluetoothGatt.setCharacteristicNotification(mBluetoothGattCharacteristic_Notify, true);

                    BluetoothGattDescriptor descriptor = mBluetoothGattCharacteristic_Notify
                            .getDescriptor(UUID.fromString(CHARACTERISTIC_UUID_RETURN));
                    if(descriptor != null){
                        descriptor
                                .setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        LogUtil.e(mBluetoothGattCharacteristic_Notify.getUuid() + "激活通知属性： "
                                + mBluetoothGatt.writeDescriptor(descriptor));
                        sendBroadCast("ble.notifyChange");
                        // This is the flag the watchdog checks. It is set once the descriptor
                        // write has been issued, whatever writeDescriptor returned.
                        MyApplication.Chable = true;        // 连接成功
                    }
                }
            } else {
                LogUtil.e("--Service discovery failed--");
            }
        }
        // 写
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,BluetoothGattCharacteristic characteristic, int status) {
        }
        // 返回的改变
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,  BluetoothGattCharacteristic characteristic) {
            String codeString = BitMapTools.bytesToHexString(characteristic.getValue());
            LogUtil.i("###返回##"+codeString );
            String hexTemp;
            double tempValue;

            String err = "Err";
            // Two frame formats are recognised. One starts with a fixed ten-character prefix and
            // carries its reading in hex characters 10–13. The other starts with "5e" and carries
            // it in characters 2–5. Every other frame is ignored.
            if (codeString.substring(0,10).equals("0220dd08ff")){
                // Debounce. With frames at t=0, t=2500 and t=3100 ms, the second is dropped and
                // the third is accepted.
                if(System.currentTimeMillis() - time >3000){
                    time = System.currentTimeMillis();
                    String hexTemp_H = codeString.substring(10,12);
                    String hexTemp_L = codeString.substring(12,14);
                    // A high byte of "ee" means the low byte is an error code. A code not listed
                    // below leaves err as "Err".
                    if(hexTemp_H.equals("ee")){ // 01  探头温度低     02 探头温度高   03 环境指数低   04 环境指数高  05电压低     06 测量失败
                        if (hexTemp_L.equals("01")){
                            err = getResources().getString(R.string.test_low); // 温度低
                        }
                        else if (hexTemp_L.equals("02")){
                            err = getResources().getString(R.string.test_hight); // 温度高
                        }
                        else if (hexTemp_L.equals("03")){
                            err = getResources().getString(R.string.test_surroundingslow); // 环境 低
                        }
                        else if (hexTemp_L.equals("04")){
                            err = getResources().getString(R.string.test_surroundingshight); // 环境 高
                        }
                        else if (hexTemp_L.equals("05")){
                            err = getResources().getString(R.string.test_low_voltage); // 电压 低
                        }
                        else if (hexTemp_L.equals("06")){
                            err = getResources().getString(R.string.test_err); // 测量失败
                        }
                        sendBroadCast("ble.MeasureErr", "ErrMSG", err);
                    }else{

                        hexTemp = hexTemp_H +hexTemp_L;
                        // The reading is in hundredths of a degree Celsius. For example, "0e"+"74"
                        // = 0x0e74 = 3700, which gives 37.00. The value passes through float
                        // before being widened back to double.
                        tempValue = (float) (Integer.parseInt(hexTemp, 16) / 100.0);
                        LogUtil.e("测量温度 ："+tempValue+"℃");
                        // Only the device named "FSRKB-EWQ02" gets the 32–42 range check and is
                        // broadcast unscaled. Other devices in this format are broadcast ×10.
                        // isDimi records which case applied, and the Fahrenheit values here are
                        // only logged.
                        if(gatt.getDevice().getName().equals("FSRKB-EWQ02")){
                            MyApplication.isDimi = true;
                            LogUtil.e("-----摄氏度----"+ tempValue + "℃");
                            LogUtil.e("--------华氏度原始值-" +((tempValue*1.8+32.0))+ "--处理值-" +Tools.getOneDotValue((tempValue*1.8+32.0)));
                            LogUtil.e("-----华氏度---"
                                    + String.format(Locale.ENGLISH, "%.1f", (tempValue*1.8+32.0))  + "℉");
                            LogUtil.e("---------测量的温度大小--" + Tools.getOneDotValue(tempValue));
                            // 温度有效数值
                            if(tempValue <= 42.0  && tempValue >= 32.0){
                                sendBroadCast("ble.datavalue", "tempValue", tempValue);
                            }else{
                                if(tempValue > 42.0 ){  // 温度高
                                    err = getResources().getString(R.string.test_hight);
                                }else if (tempValue < 32.0){
                                    err = getResources().getString(R.string.test_low);
                                }
                                sendBroadCast("ble.MeasureErr", "ErrMSG", err);
                            }

                        }else{
                            MyApplication.isDimi = false;
                            // For example, 3700 becomes 37.0, which is broadcast as 370.0.
                            sendBroadCast("ble.datavalue", "tempValue", tempValue*10);
                        }
                    }
                }
            }
            else if (codeString.startsWith("5e")) {   // 耳温枪
                Log.e("EAR3" , codeString);
                if(System.currentTimeMillis() - time >3000){
                    time = System.currentTimeMillis();
                    String hexTemp_H = codeString.substring(2,4);
                    String hexTemp_L = codeString.substring(4,6);

                    if(hexTemp_H.equals("ee")){ // 01  探头温度低     02 探头温度高   03 环境指数低   04 环境指数高  05电压低     06 测量失败
                        if (hexTemp_L.equals("01")){
                            err = getResources().getString(R.string.test_low); // 温度低
                        }
                        else if (hexTemp_L.equals("02")){
                            err = getResources().getString(R.string.test_hight); // 温度高
                        }
                        else if (hexTemp_L.equals("03")){
                            err = getResources().getString(R.string.test_surroundingslow); // 环境 低
                        }
                        else if (hexTemp_L.equals("04")){
                            err = getResources().getString(R.string.test_surroundingshight); // 环境 高
                        }
                        else if (hexTemp_L.equals("05")){
                            err = getResources().getString(R.string.test_low_voltage); // 电压 低
                        }
                        else if (hexTemp_L.equals("06")){
                            err = getResources().getString(R.string.test_err); // 测量失败
                        }
                        sendBroadCast("ble.MeasureErr", "ErrMSG", err);
                    }else{
                        hexTemp = hexTemp_H +hexTemp_L;
                        // Thousandths of a degree, then ×10. For example, "90"+"88" = 0x9088 =
                        // 37000, which gives 37.0 and is broadcast as 370.0, the same scale as the
                        // non-EWQ02 path.
                        tempValue = (float)(Integer.parseInt(hexTemp, 16)/1000.0);
                        Log.e("EAR3",tempValue + "℃");
                        sendBroadCast("ble.datavalue", "tempValue", tempValue*10);
                    }
                }
            }
        }
    };



    /*-------------------- 刷新服务 ------------------------*/
    public boolean refreshDeviceCache() {
        boolean result = false;
        if (mBluetoothGatt != null) {
            try {
                BluetoothGatt gatt = mBluetoothGatt;
                Method refresh = gatt.getClass().getMethod("refresh");
                if (refresh != null) {
                    result = (boolean)refresh.invoke(gatt);
                }
            } catch (Exception e) {
                LogUtil.e("An exception occured while refreshing device");
            }
        }
        return result;
    }

    /*--------------------初始化服务------------------------*/
    public boolean initialize() {
        LogUtil.e("----------initialize----------");
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                return false;
            }
        }

        if (mBluetoothAdapter == null) {
            mBluetoothAdapter = mBluetoothManager.getAdapter();
            if (mBluetoothAdapter == null) {
                return false;
            }
        }
        MyApplication.mBluetoothAdapter = mBluetoothAdapter;
        if (!mBluetoothAdapter.isEnabled()) {
            mBluetoothAdapter.enable();
        }
        return true;
    }


    public void openBluetooth(){

        if (!mBluetoothAdapter.isEnabled()) {
            mBluetoothAdapter.enable();
        }
    }

    /**
     * 连接蓝牙
     */
    public boolean connect(final String address) {
        LogUtil.e(address);
        MyApplication.Address = address;
        if (mBluetoothAdapter == null ) {
            return false;
        }
        mBluetoothDevice = mBluetoothAdapter.getRemoteDevice(address);
        if (mBluetoothDevice == null) {

            return false;
        }
        mBluetoothGatt = mBluetoothDevice.connectGatt(getApplicationContext(),
                false, mGattCallback);
        bleAddress = address;
        return true;
    }


    /**
     * 断开蓝牙
     */
    public void disconnect() {
        LogUtil.e("DisConnect");
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {

            return;
        }
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
            if (mBluetoothGatt != null) {
                mBluetoothGatt.close();
            }
            mBluetoothGatt = null;
        }
        MyApplication.Chable = false;
    }

    /**
     * 广播
     */
    private void sendBroadCast(String action, String key, double value){
        Intent intent = new Intent(action);
        intent.putExtra(key,value);
        sendBroadcast(intent);
    }

    private void sendBroadCast(String action, String key, String value){
        Intent intent = new Intent(action);
        intent.putExtra(key,value);
        sendBroadcast(intent);
    }


    private void sendBroadCast(String action){
        Intent intent = new Intent(action);
        sendBroadcast(intent);
    }


    @Override
    public IBinder onBind(Intent intent) {
        return iBinder;
    }

    @Override
    public void onDestroy() {
        // Both timers are stopped before closing, so no rescan or watchdog fires after destroy.
        super.onDestroy();
        stopTimer();
        stopConnectTimer();
        disconnect();
    }

    /**
     * Local binder that returns this instance directly, so it works only for clients in the same
     * process.
     */
    public class BLEBinder extends Binder {
        public BluetoothService getService() {
            return BluetoothService.this;
        }
    }


    /*------------------ 定时器 --------------------*/
    public synchronized void startTimer(){
        stopTimer();
        if(timer == null){
            timer = new Timer();
        }
        if(timerTask == null){
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    listDevice.clear();
                    mBluetoothAdapter.startLeScan(leScanCallback);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    mBluetoothAdapter.stopLeScan(leScanCallback);
                }
            };
        }
        if(timer != null && timerTask != null){
            timer.schedule(timerTask, 500, 2000);
        }
    }

    public synchronized void stopTimer(){   // 停止定时器
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }



    private Timer timerDis;
    private TimerTask taskDis;

    /**
     * One-shot watchdog with a 2000 ms delay that replaces any pending one. When it fires and
     * Chable is still false, it closes the link and restarts scanning.
     */
    private void timeTaskConnect(){

        LogUtil.w("----------------进入等待 3 秒 ");
        stopConnectTimer();
        if (taskDis == null){
            taskDis = new TimerTask() {
                @Override
                public void run() {
                    LogUtil.w("----------------3秒后   状态 ： " + MyApplication.Chable);
                    if(!MyApplication.Chable){  // 没有连接上
                        disconnect();
                        startTimer();

                    }
                }
            };
        }
        if (timerDis == null){
            timerDis = new Timer();

        }
        if(timerDis != null && taskDis != null){
            timerDis.schedule(taskDis, 2000);
        }

    }
    /**
     * Also called at every connection state change, so a connected or dropped link cancels the
     * pending watchdog.
     */
    private void stopConnectTimer(){   // 停止计时器
        if (timerDis != null){
            timerDis.cancel();
            timerDis = null;
        }
        if (taskDis != null){
            taskDis.cancel();
            taskDis = null;
        }
    }

    /*--------------- 扫描 蓝牙 设备 -----------------*/
    public BluetoothAdapter.LeScanCallback leScanCallback  = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            // 判断是否是自己的设备
            if (device.getName() != null) {
                if (!listDevice.contains(device)) {
                    listDevice.add(device);
                    LogUtil.w("-----Name=" + device.getName() + "   Address=" + device.getAddress());
                    if (device.getName().contains("FSRKB-EWQ") || device.getName().equals("044thermometer01") || device.getName().equals("FSRKB-EWQ03")){

                        stopTimer();
                        mBluetoothAdapter.stopLeScan(leScanCallback);
                        LogUtil.w("--------------开始连接--------------------");
                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        timeTaskConnect();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                connect(device.getAddress());
                            }
                        },100);
                    }
                }
            }
        }
    };
}
