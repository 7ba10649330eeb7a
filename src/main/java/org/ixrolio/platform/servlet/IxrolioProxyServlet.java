/*
 * Servlet that extends ProxyServlet and fills in forwarding defaults once the parent's init has
 * run. Following redirects and prefix removal are always switched on. Host, port and path get
 * defaults only when still unset. The response and request hooks are overridden with empty bodies.
 */
package org.ixrolio.platform.servlet;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;

@WebServlet("/*")
public class IxrolioProxyServlet extends ProxyServlet
{
    private static final Log logger = LogFactory.getLog(IxrolioProxyServlet.class);

    @Override
    public void init(ServletConfig config)
    {
        super.init(config);

        // set our defaults
        setFollowRedirects(true);
        setRemovePrefix(true);

        // These checks come after super.init, so only unset values (null host or path, port -1)
        // change; a configured port such as 9090 stays.
        if (getProxyHost() == null) {
            setProxyHost("localhost");
        }

        if (getProxyPort() == -1) {
            setProxyPort(8080);
        }

        if (getProxyPath() == null) {
            setProxyPath("/proxy");
        }
    }

    /**
     * Empty body: this override does nothing with the upstream response.
     */
    @Override
    protected void handleResponse(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse, HttpResponse httpResponse)
    {
    }

    /**
     * Empty body, so the outgoing request is not changed here.
     */
    @Override
    protected void configureRequest(HttpUriRequest httpMethodProxyRequest, HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse, HttpClient httpClient) throws IOException
    {

    }

}
