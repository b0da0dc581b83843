/*
 * Bundles order upload records with one shared account and UDID value.
 */
package com.selnetra.data.remote.upload;

import java.util.List;

public class BatchUploadOrderDTO {
    public String m_StringAccount;
    public String m_StringUDID;
    public List<UploadOrderDTO> data;
}
