/*
 * Maps an OSF response onto Java objects using Gson's @SerializedName names: a Data block, an
 * error code and a next URI. Data carries media KML links, a Sector, and landing centres, which it
 * keeps as a raw Gson JsonArray. JsonArray is not Serializable, so Data and Sector each write
 * their array as JSON text after their default fields, and read it back in the same order.
 */
package com.welbelix.gaian.welbelix.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class OSFModel implements Serializable{
    /**
     * Gson fills these fields by JSON name, so a Java field can be renamed freely but the
     * annotation string must match the payload.
     */
    @SerializedName("data")
    private Data data;

    /**
     * When the payload has no errCode, it stays at the int default of 0.
     */
    @SerializedName("errCode")
    private int errCode;

    @SerializedName("nextURI")
    private String nextURI;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public int getErrCode() {
        return errCode;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public String getNextURI() {
        return nextURI;
    }

    public void setNextURI(String nextURI) {
        this.nextURI = nextURI;
    }

    /**
     * JsonArray is not Serializable, so Java serialization writes a landing-centre array as its
     * JSON text after the other fields, and reads it back from that text.
     */
    private static void writeCentres(ObjectOutputStream out, JsonArray centres) throws IOException {
        // A null array is written as a null object, so readCentres can tell "absent" apart from an
        // empty array "[]".
        out.writeObject(centres == null ? null : centres.toString());
    }

    /**
     * Must be called right after defaultReadObject, to match the order writeCentres was called in
     * during writeObject.
     */
    private static JsonArray readCentres(ObjectInputStream in) throws IOException, ClassNotFoundException {
        String centres = (String) in.readObject();
        // The text is parsed back with JsonParser; text that is not a JSON array makes
        // getAsJsonArray throw IllegalStateException.
        return centres == null ? null : new JsonParser().parse(centres).getAsJsonArray();
    }

    /**
     * A non-static inner class holds a hidden reference to its OSFModel, so serializing a Data
     * also serializes that enclosing object.
     */
    public class Data implements Serializable{

        @SerializedName("expires")
        private String expires;

        @SerializedName("media")
        private Media media;

        @SerializedName("sector")
        private Sector sector;

        @SerializedName("landingCenters")
        private JsonArray landingCentres;

        public Media getMedia() {
            return media;
        }

        public void setMedia(Media media) {
            this.media = media;
        }

        public Sector getSector() {
            return sector;
        }

        public void setSector(Sector sector) {
            this.sector = sector;
        }

        public JsonArray getLandingCentres() {
            return landingCentres;
        }

        public void setLandingCentres(JsonArray landingCentres) {
            this.landingCentres = landingCentres;
        }

        public String getExpires() {
            return expires;
        }

        public void setExpires(String expires) {
            this.expires = expires;
        }

        /**
         * Object-stream hook: the non-serializable array is hidden from the default writer, then
         * appended as text.
         */
        private void writeObject(ObjectOutputStream out) throws IOException {
            JsonArray centres = landingCentres;
            // Nulling the field first keeps defaultWriteObject from trying to write the JsonArray,
            // which would throw NotSerializableException.
            landingCentres = null;
            try {
                out.defaultWriteObject();
            } finally {
                // The finally block restores the live field even when the default write fails, so
                // the in-memory object is never left without its centres.
                landingCentres = centres;
            }
            writeCentres(out, centres);
        }

        private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
            in.defaultReadObject();
            // Example: an array [{"id":1}] is written as the string "[{\"id\":1}]" and parsed here
            // into an equal JsonArray.
            landingCentres = readCentres(in);
        }
    }

    /**
     * Holds the KML URL strings taken from the payload's "kmls" array; the array is stored and
     * returned as the same reference.
     */
    public class Media implements Serializable{
        @SerializedName("kmls")
        private String[] kmls;

        public String[] getKmls() {
            return kmls;
        }

        public void setKmls(String[] kmls) {
            this.kmls = kmls;
        }

        @Override
        public String toString()
        {
            return "ClassPojo [kmls = "+kmls+"]";
        }
    }

    /**
     * Gives the sector's name and id, and its own landing-centre array, which is serialized as
     * text the same way as in Data.
     */
    public class Sector implements Serializable{
        @SerializedName("name")
        private String name;

        @SerializedName("id")
        private String id;

        @SerializedName("landingCenters")
        private JsonArray landingCentres;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public JsonArray getLandingCentres() {
            return landingCentres;
        }

        public void setLandingCentres(JsonArray landingCentres) {
            this.landingCentres = landingCentres;
        }

        /**
         * Same pattern as Data.writeObject: hide the JsonArray, write default fields, restore it,
         * then append its JSON text.
         */
        private void writeObject(ObjectOutputStream out) throws IOException {
            JsonArray centres = landingCentres;
            landingCentres = null;
            try {
                out.defaultWriteObject();
            } finally {
                landingCentres = centres;
            }
            writeCentres(out, centres);
        }

        private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
            in.defaultReadObject();
            landingCentres = readCentres(in);
        }

        @Override
        public String toString() {
            // The landing centres are added through JsonArray's toString, so they appear as their
            // JSON text.
            return "Sector{" +
                    "name='" + name + '\'' +
                    ", id='" + id + '\'' +
                    ", landingCentres=" + landingCentres +
                    '}';
        }
    }
}
