package com.synetix.onibus.campinas;

import A0.f_2;

import L0.a_2;

import android.content.Context;

import com.bumptech.glide.d_2;

public class NewsGlideModule extends a_2 {
    @Override
    public void b(Context context, d_2 builder) {
        // 5242880 is 5 × 1024 × 1024, a 5 MiB size.
        builder.b(new f_2(context, 5242880));
    }
}
