package nz.co.selvevan.agent.android.data.api.property;

import b.b.j_2;

import d.c.f;
import d.c.t;

import nz.co.selvevan.agent.android.data.api.property.model.PropertyIdResponse;

public interface PropertyApi {

    /**
     * streetNumber is sent under the key "address" and lng under "long".
     */
    @f(a = "property")
    j_2<PropertyIdResponse> fetchProperty(@t(a = "address") String streetNumber,
                                          @t(a = "lat") double lat,
                                          @t(a = "long") double lng);
}
