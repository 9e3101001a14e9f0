/*
 * Plain holder for device information that JsonUtils turns into JSON. ZDCrash fills the model,
 * brand, OS version, ABI, thread name and the free memory and storage values. ReportTask copies
 * the model, brand, OS version and ABI into the signed parameters. Byte counts are kept as decimal
 * strings.
 */
package com.renreria.crash.model;

/**
 * 设备硬件信息（crashhardwaremsg.ini 中保存的 JSON）
 */
public class CrashMsgBean {

    private String model;
    private String brand;
    private String osVersion;
    /**
     * Only the first entry of Build.SUPPORTED_ABIS, or empty when there is none.
     */
    private String abi;
    /**
     * Set by ZDCrash to the name of the thread that called init.
     */
    private String threadName;
    private String stack;
    private String memoryAvailable;//可用内存(byte)
    private String storageAvailable;//内部存储可用空间(byte)
    private String sdAvailable;//SD卡可用空间(byte)，没有SD卡为0

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getAbi() {
        return abi;
    }

    public void setAbi(String abi) {
        this.abi = abi;
    }

    public String getThreadName() {
        return threadName;
    }

    public void setThreadName(String threadName) {
        this.threadName = threadName;
    }

    public String getStack() {
        return stack;
    }

    public String getMemoryAvailable() {
        return memoryAvailable;
    }

    public void setMemoryAvailable(String memoryAvailable) {
        this.memoryAvailable = memoryAvailable;
    }

    public String getStorageAvailable() {
        return storageAvailable;
    }

    public void setStorageAvailable(String storageAvailable) {
        this.storageAvailable = storageAvailable;
    }

    public String getSdAvailable() {
        return sdAvailable;
    }

    public void setSdAvailable(String sdAvailable) {
        this.sdAvailable = sdAvailable;
    }
}
