/*
 * Holds one prize entry's id, name, picture value and win description as strings; Prize.parse
 * creates one instance per element of its prizeDetailList array and fills these four fields.
 */
package com.raldevio.epz.bean;

public class PrizeDetail extends Entity { 
    /**
     * Filled from the JSON key basPrizeDetailId, not from a key named prizeDetailId.
     */
    private String prizeDetailId;
    private String basPrizeDetailName;
    private String basPrizeDetailPic;
    private String basPrizeDetailWinDesc;
    
    public String getPrizeDetailId() {
        return prizeDetailId;
    }
    
    public void setPrizeDetailId(String prizeDetailId) {
        this.prizeDetailId = prizeDetailId;
    }
    
    public String getBasPrizeDetailName() {
        return basPrizeDetailName;
    }
    
    public void setBasPrizeDetailName(String basPrizeDetailName) {
        this.basPrizeDetailName = basPrizeDetailName;
    }
    
    public String getBasPrizeDetailPic() {
        return basPrizeDetailPic;
    }
    
    public void setBasPrizeDetailPic(String basPrizeDetailPic) {
        this.basPrizeDetailPic = basPrizeDetailPic;
    }

    public String getBasPrizeDetailWinDesc() {
        return basPrizeDetailWinDesc;
    }  
    
    public void setBasPrizeDetailWinDesc(String basPrizeDetailWinDesc) {
        this.basPrizeDetailWinDesc = basPrizeDetailWinDesc;
    }
}
