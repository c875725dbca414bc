/*
 * Holds a version string, its description and a release URL as a plain bean; each field starts
 * null, and each setter stores the value as given, with no checks.
 */
package com.talvitia;

public class VersionInfo
{
    private String version;
    private String description;
    private String releaseUrl;

    public String getVersion()
    {
        return version;
    }

    public void setVersion(String version)
    {
        this.version = version;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getReleaseUrl()
    {
        return releaseUrl;
    }

    public void setReleaseUrl(String releaseUrl)
    {
        this.releaseUrl = releaseUrl;
    }
}
