package com.kwai.android.foundation.crop.chain;

/**
 * Fluent chain; each setter returns the chain so calls can be strung together.
 */
public interface CropChain extends CropOperation {

    public CropChain reset();

    public CropChain setRotation(int rotation);

    public CropChain setPath(String path);

    public CropChain flip();
    
    public CropChain rotate();
    
    public CropChain mirror();
}
