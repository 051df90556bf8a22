package com.lantevik.chemistry;

import java.util.ArrayList;

/**
 * Class which serves as storage for search parameters:
 * reactants and products substances with their ids in db
 */
public class SearchData {

    // store entered reactants and products (by their formulas)
    private ArrayList<String> mReactants;
    private ArrayList<String> mProducts;
    // store reactants and products ids in db
    private ArrayList<Long> mReactantsId;
    private ArrayList<Long> mProductsId;

    /**
     * Each name list is index-aligned with its id list; addReactant and addProduct always append
     * to both together.
     */
    public SearchData() {
        mReactants   = new ArrayList<String>();
        mProducts    = new ArrayList<String>();
        mReactantsId = new ArrayList<Long>();
        mProductsId  = new ArrayList<Long>();
    }

    public void addReactant(String data, Long id) {
        mReactants.add(data);
        mReactantsId.add(id);
    }

    public void addProduct(String data, Long id){
        mProducts.add(data);
        mProductsId.add(id);
    }

    /**
     * Getters return the internal lists themselves, so adding through them can break the name/id
     * pairing.
     */
    public final ArrayList<String> getReactants() {
        return mReactants;
    }

    public final ArrayList<String> getProducts() {
        return mProducts;
    }

    public final ArrayList<Long> getReactantsId() {
        return mReactantsId;
    }

    public final ArrayList<Long> getProductsId() {
        return mProductsId;
    }
}
