/*
 * Holds the animation_packs JSON array, which Gson reads into a list of AnimationPack.
 */
package org.telegram.Animations.rest.service.responses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.telegram.Animations.model.AnimationPack;

@SuppressWarnings("unused")
public class GetAnimationsResponse {
    @SerializedName("animation_packs")
    public List<AnimationPack> animationPacks;
}
