package com.eltator.gamesdk.net.model;

import java.util.List;

public class BackupDomainUrlBean extends BaseData {
    /**
     * Stays null until setLists is called or the object is filled from a response, so check it
     * before reading any list.
     */
    private ListsDTO lists;

    public ListsDTO getLists() {
        return lists;
    }

    public void setLists(ListsDTO lists) {
        this.lists = lists;
    }

    /**
     * Getters hand back the stored list itself and return null for any key that was never set.
     */
    public static class ListsDTO {
        private List<String> apisdk;
        private List<String> gdtapi;
        private List<String> msdk;
        private List<String> pay;
        private List<String> userlg;
        private List<String> www;

        public List<String> getApisdk() {
            return apisdk;
        }

        public List<String> getGdtapi() {
            return gdtapi;
        }

        public List<String> getMsdk() {
            return msdk;
        }

        public List<String> getPay() {
            return pay;
        }

        public List<String> getUserlg() {
            return userlg;
        }

        public List<String> getWww() {
            return www;
        }

        public void setApisdk(List<String> apisdk) {
            this.apisdk = apisdk;
        }

        public void setGdtapi(List<String> gdtapi) {
            this.gdtapi = gdtapi;
        }

        public void setMsdk(List<String> msdk) {
            this.msdk = msdk;
        }

        public void setPay(List<String> pay) {
            this.pay = pay;
        }

        public void setUserlg(List<String> userlg) {
            this.userlg = userlg;
        }

        public void setWww(List<String> www) {
            this.www = www;
        }
    }
}
