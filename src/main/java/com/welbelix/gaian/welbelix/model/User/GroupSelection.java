package com.welbelix.gaian.welbelix.model.User;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The groups a user may message and the services of each. Data is also sent back to the server
 * as JSON, so its field names are the keys "group", "services" and "service".
 */
public class GroupSelection {

    @SerializedName("errCode")
    private int errCode;

    @SerializedName("data")
    private List<Data> data;

    public int getErrCode() {
        return errCode;
    }

    public List<Data> getData() {
        return data;
    }

    /**
     * Data is an inner class, so a new one is made through an instance of GroupSelection.
     */
    public Data getDataobj() {
        return new Data();
    }

    public class Data {
        @SerializedName("group")
        private String group;

        @SerializedName("services")
        private List<Service> services;

        public String getGroup() {
            return group;
        }

        public void setGroup(String group) {
            this.group = group;
        }

        public List<Service> getServices() {
            return services;
        }

        public void setServices(List<Service> services) {
            this.services = services;
        }

        @Override
        public String toString() {
            return "Data{" +
                    "group='" + group + '\'' +
                    ", services=" + services +
                    '}';
        }
    }

    public class Service {
        @SerializedName("service")
        private String service;

        public String getService() {
            return service;
        }

        @Override
        public String toString() {
            return "Service{" +
                    "service='" + service + '\'' +
                    '}';
        }
    }
}
