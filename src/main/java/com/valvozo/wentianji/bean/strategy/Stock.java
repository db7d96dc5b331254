/*
 * Identifies a stock by code, code name and name, and can be passed as a Parcelable. The three
 * strings are written and read in the same order. Equality and hashing both use only stockCode and
 * stockName, so codeName never affects lookups in sets or maps.
 */
package com.valvozo.wentianji.bean.strategy;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class Stock implements Parcelable {

    private String stockCode;
    private String codeName;
    private String stockName;

    public Stock(){}

    public int describeContents() {
        return 0;
    }

    /**
     * The order here must match the Parcel constructor: stockCode, codeName, stockName.
     */
    public void writeToParcel(Parcel p, int flags) {
        p.writeString(stockCode);
        p.writeString(codeName);
        p.writeString(stockName);
    }

    public Stock(Parcel p){
        this.stockCode = p.readString();
        this.codeName = p.readString();
        this.stockName = p.readString();
    }

    public static final Parcelable.Creator<Stock> CREATOR = new Parcelable.Creator<Stock>()
    {
        public Stock createFromParcel(Parcel p){
            return new Stock(p);
        }

        public Stock[] newArray(int size){
            return new Stock[size];
        }
    };


    public String getStockCode() {
        return stockCode;
    }

    public void setStockCode(String stockCode) {
        this.stockCode = stockCode;
    }

    public String getCodeName() {
        return codeName;
    }

    public void setCodeName(String codeName) {
        this.codeName = codeName;
    }

    public String getStockName() {
        return stockName;
    }

    public void setStockName(String name) {
        this.stockName = name;
    }

    @Override
    public boolean equals(Object obj) {
        // Two stocks are equal when stockCode and stockName match; codeName is ignored.
        // TextUtils.equals treats two nulls as equal, so two stocks with null code and null name
        // compare equal.
        if (obj != null && obj instanceof Stock) {
            Stock stock = (Stock) obj;
            if (TextUtils.equals(stock.getStockCode(), this.getStockCode()) && TextUtils.equals(stock.getStockName(), this.getStockName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, with 0 for a null field, so equal stocks always hash
        // alike; both fields null gives 31 * 0 + 0 = 0.
        int result = stockCode != null ? stockCode.hashCode() : 0;
        result = 31 * result + (stockName != null ? stockName.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "{" + "Stock [stockCode=" + stockCode + ", codeName=" + codeName + ", stockName=" + stockName + "]" + "}";
    }

}
