package de.zalmebex.ardbuffet.util;

import k.a.a.k_2;
import k.a.a.l_2;
import k.a.a.m_2;

/**
 * Request builder that applies its option changes through {@link GlideOptions}.
 */
public class GlideRequest<TranscodeType> extends k_2<TranscodeType> {

    /**
     * Package-private, so only code in this package, such as GlideRequests.i, builds these.
     */
    GlideRequest(k.a.a.e glide, l_2 requestManager, Class<TranscodeType> transcodeClass) {
        super(glide, requestManager, transcodeClass);
    }

    @Override
    public GlideRequest<TranscodeType> a(k.a.a.s.d requestOptions) {
        super.a(requestOptions);
        return this;
    }

    /**
     * Replaces the held options with the autoClone result and returns this for chaining.
     */
    public GlideRequest<TranscodeType> applyCloneOptions() {
        if (e() instanceof GlideOptions) {
            e = ((GlideOptions) e()).autoClone();
        } else {
            e = new GlideOptions().a(e).autoClone();
        }
        return this;
    }

    @Override
    public GlideRequest<TranscodeType> clone() {
        return (GlideRequest<TranscodeType>) super.clone();
    }

    public GlideRequest<TranscodeType> placeholder(int resourceId) {
        // The same resource id may also be passed to error(), as Application does.
        if (e() instanceof GlideOptions) {
            e = ((GlideOptions) e()).j(resourceId);
        } else {
            e = new GlideOptions().a(e).j(resourceId);
        }
        return this;
    }

    @Override
    public GlideRequest<TranscodeType> i(Object model) {
        super.i(model);
        return this;
    }

    public GlideRequest<TranscodeType> error(int resourceId) {
        if (e() instanceof GlideOptions) {
            e = ((GlideOptions) e()).T(resourceId);
        } else {
            e = new GlideOptions().a(e).T(resourceId);
        }
        return this;
    }

    @Override
    public GlideRequest<TranscodeType> l(m_2<?, ? super TranscodeType> transitionOptions) {
        super.l(transitionOptions);
        return this;
    }
}
